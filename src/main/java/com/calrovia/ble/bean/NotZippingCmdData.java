/*
 * Collects one uncompressed timed upload. Header setters record device, broadcast id, start UTC,
 * remaining count, time step and data type, and addValue appends each value in order.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 未压缩的分时命令数据 (心率或其他) */
public class NotZippingCmdData {
    protected String deviceId;
    protected String broadcastId;
    /**
     * sendingPeriod has no setter and stays 0 here.
     */
    protected int sendingPeriod;
    protected long utc;
    protected int remainCount;
    protected int deltaUtc;
    protected int dataType;
    /**
     * getHeartRates and getRecords both return this same live list whatever dataType says, so a
     * change made through either is seen by both.
     */
    protected List<Integer> heartRates = new ArrayList<Integer>();
    protected Date measureTime = new Date();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public List<Integer> getHeartRates() {
        return heartRates;
    }

    public void addValue(int item) {
        heartRates.add(item);
    }

    /** the values of the packet */
    public List<Integer> getRecords() {
        return heartRates;
    }
}
