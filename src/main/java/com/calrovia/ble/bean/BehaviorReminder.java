/*
 * Immutable behavior reminder holding its type, switch, start and end times and repeat interval,
 * all set once in the constructor.
 */
package com.calrovia.ble.bean;

/** 行为提醒: 起止时间 "HH:mm", 重复间隔(分钟) */
public class BehaviorReminder {
    private int type;
    private boolean enabled;
    private String startTime;
    private String endTime;
    /**
     * Held as a short, so the interval must fit in -32768..32767 minutes.
     */
    private short repeatInterval;

    public BehaviorReminder(int type, boolean enabled, String startTime, String endTime, short repeatInterval) {
        this.type = type;
        this.enabled = enabled;
        this.startTime = startTime;
        this.endTime = endTime;
        this.repeatInterval = repeatInterval;
    }

    public int getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public short getRepeatInterval() {
        return repeatInterval;
    }
}
