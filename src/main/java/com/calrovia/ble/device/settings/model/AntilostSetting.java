/*
 * Write-only holder for the anti-lost on/off flag; there is no getter.
 */
package com.calrovia.ble.device.settings.model;

/** 设备上的防丢设置 */
public class AntilostSetting {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
