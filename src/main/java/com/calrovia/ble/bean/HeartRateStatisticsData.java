/*
 * Write-only record of heart-rate zone statistics for one time: device, broadcast id, UTC time and
 * three per-zone integers, all set through setters. There are no getters, so nothing can read
 * these values back through this class.
 */
package com.calrovia.ble.bean;

/** 心率区间统计 */
public class HeartRateStatisticsData {
    private String deviceId;
    private String broadcastId;
    private long utc;
    private int heartRateRange1;
    private int heartRateRange2;
    private int heartRateRange3;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setHeartRateRange1(int heartRateRange1) {
        this.heartRateRange1 = heartRateRange1;
    }

    public void setHeartRateRange2(int heartRateRange2) {
        this.heartRateRange2 = heartRateRange2;
    }

    public void setHeartRateRange3(int heartRateRange3) {
        this.heartRateRange3 = heartRateRange3;
    }
}
