package com.calrovia.ble.bean;

/** 健走中的一段 */
public class HealthWalkingSegment {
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
