/*
 * Plain holder for one segment of an activity, with its start and end UTC times and its type,
 * filled only through setters.
 */
package com.calrovia.ble.bean;

/** 运动中的一段 (暂停或运动), type 为 0/1 交替 */
public class ActivitySegment {
    private long startUtc;
    private long endUtc;
    private int type;

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public void setType(int type) {
        this.type = type;
    }
}
