/*
 * Write-only holder for the sedentary-reminder flag and its item list, which is kept by reference.
 */
package com.calrovia.ble.device.settings.model;

import com.calrovia.ble.bean.SedentaryItem;
import java.util.List;

/** 设备上的久坐提醒设置 */
public class SedentarySetting {
    private boolean enabled;
    private List<SedentaryItem> items;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setItems(List<SedentaryItem> items) {
        this.items = items;
    }
}
