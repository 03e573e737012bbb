/*
 * Holds one sedentary reminder as plain get/set fields with no checks at all. Nothing here checks
 * the time text, the duration or the intensities against each other or against a range. Every
 * field keeps its Java default (false, null or 0) until its setter is called.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.VibrationMode;
import com.calrovia.ble.bean.enums.Weekday;
import java.util.List;

/** 久坐提醒: 起止时间 "HH:mm", 最长时长(分钟), 重复的星期, 振动方式、时长与起止强度 */
public class SedentaryItem {
    private boolean enabled;
    private String startTime;
    private String endTime;
    private int maxDuration;
    /**
     * The list is stored as given, not copied, so later changes to the caller's list show up here.
     * It stays null until setRepeatDays is called, so readers must handle null.
     */
    private List<Weekday> repeatDays;
    /**
     * This is null until set; no default vibration mode is chosen here.
     */
    private VibrationMode vibrationMode;
    private int vibrationDuration;
    /**
     * The start and end intensities are separate ints with no rule that one must be below the
     * other.
     */
    private int startIntensity;
    private int endIntensity;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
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
}
