/*
 * Holds an on/off flag and the alarm list. The list is stored and returned as the same reference,
 * so a caller's later changes show through, and it is null until set.
 */
package com.calrovia.ble.device.settings.model;

import com.calrovia.ble.bean.AlarmItem;
import java.util.List;

/** 设备上的闹钟设置 */
public class AlarmSetting {
    private boolean enabled;
    private List<AlarmItem> alarms;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<AlarmItem> getAlarms() {
        return alarms;
    }

    public void setAlarms(List<AlarmItem> alarms) {
        this.alarms = alarms;
    }
}
