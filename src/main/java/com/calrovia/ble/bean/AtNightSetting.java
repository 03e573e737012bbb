/*
 * Immutable night-mode window given as start and end hour and minute; nothing here checks the
 * ranges or that the end comes after the start.
 */
package com.calrovia.ble.bean;

/** 夜间模式时段 */
public class AtNightSetting {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public AtNightSetting(int startHour, int startMinute, int endHour, int endMinute) {
        this.startHour = startHour;
        this.startMinute = startMinute;
        this.endHour = endHour;
        this.endMinute = endMinute;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }
}
