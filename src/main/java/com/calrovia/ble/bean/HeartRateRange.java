/*
 * Read-only start and end of one heart-rate zone; nothing checks that start is below end.
 */
package com.calrovia.ble.bean;

/** 心率区间 */
public class HeartRateRange {
    private int start;
    private int end;

    public HeartRateRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
