/*
 * Write-only holder for heart-rate detection: an enable flag plus start and end times kept as
 * unparsed strings.
 */
package com.calrovia.ble.device.settings.model;

/** 设备上的心率检测设置 */
public class HrDetectionSetting {
    private boolean enabled;
    private String startTime;
    private String endTime;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
