/*
 * Holds a timestamp and a remind type set through setters; the class has no getters.
 */
package com.calrovia.ble.core.log.model;

/** 一次来电提醒请求: 时间 (ms) 与提醒方式 */
public class TimedCallRequest {

    private long timestamp;
    private int remindType;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setRemindType(int remindType) {
        this.remindType = remindType;
    }
}
