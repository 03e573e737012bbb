/*
 * One alarm setting, cached per broadcast id, that can encode itself as the device's alarm command
 * either as bytes or as hex text.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.VibrationMode;
import com.calrovia.ble.bean.enums.Weekday;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.util.ByteUtils;
import java.util.Collections;
import java.util.List;

/** 闹钟: 时间 "HH:mm", 重复的星期, 振动方式、时长与起止强度 */
public class AlarmItem {
    /**
     * The key BleManager caches this alarm under; an alarm without it is refused there.
     */
    private String broadcastId;
    private boolean enabled;
    private String time;
    private List<Weekday> repeatDays;
    private VibrationMode vibrationMode;
    private int vibrationDuration;
    private int startIntensity;
    private int endIntensity;

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public List<Weekday> getRepeatDays() {
        return repeatDays;
    }

    public void setRepeatDays(List<Weekday> repeatDays) {
        this.repeatDays = repeatDays;
    }

    public VibrationMode getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(VibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public int getVibrationDuration() {
        return vibrationDuration;
    }

    public void setVibrationDuration(int vibrationDuration) {
        this.vibrationDuration = vibrationDuration;
    }

    public int getStartIntensity() {
        return startIntensity;
    }

    public void setStartIntensity(int startIntensity) {
        this.startIntensity = startIntensity;
    }

    public int getEndIntensity() {
        return endIntensity;
    }

    public void setEndIntensity(int endIntensity) {
        this.endIntensity = endIntensity;
    }

    /** the alarm command for this one alarm */
    public byte[] toBytes() {
        // Wraps this alarm in a one-element list and passes its own enabled flag as the command's
        // switch, so a disabled alarm is sent as disabled.
        return CommandBuilder.buildAlarmClockPacket(enabled, Collections.singletonList(this));
    }

    /** toBytes as hex text */
    public String getConfigData() {
        // Each call encodes again, so changes made through the setters show up in the text.
        return ByteUtils.toHexString(toBytes());
    }
}
