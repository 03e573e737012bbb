/*
 * A swimming record with write-only fields: identifiers, start and end times, total time, laps and
 * calories. Each field is set on its own, and nothing checks that the end comes after the start.
 */
package com.calrovia.ble.bean;

/** 游泳记录 */
public class SwimmingData {
    private String deviceId;
    private String broadcastId;
    /**
     * The start and end times are kept as longs, unlike totalTime, which is an int; no unit
     * conversion happens here.
     */
    private long startUtc;
    private long endUtc;
    private int totalTime;
    private int laps;
    private float totalCalories;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setStartUtc(long startUtc) {
        this.startUtc = startUtc;
    }

    public void setEndUtc(long endUtc) {
        this.endUtc = endUtc;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }

    public void setLaps(int laps) {
        this.laps = laps;
    }

    public void setTotalCalories(float totalCalories) {
        this.totalCalories = totalCalories;
    }
}
