/*
 * Collects one upload of calorie readings. The header fields are set one by one: device, broadcast
 * id, start time, step between samples and what is still to come. addCalories then appends each
 * value in arrival order.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 卡路里数据 */
public class CalorieData {
    protected String deviceId;
    protected String broadcastId;
    protected long utc;
    protected int deltaUtc;
    protected int remainCount;
    protected int currentUploadingCount;
    /**
     * getCalories returns this list itself, so a caller that changes it changes the record.
     */
    protected List<Float> calories = new ArrayList<Float>();
    /**
     * Stamped when the object is created, not when values arrive, and it has no setter.
     */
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

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public List<Float> getCalories() {
        return calories;
    }

    public void setUploadCount(int count) {
        this.currentUploadingCount = count;
    }

    public void addCalories(float value) {
        calories.add(value);
    }
}
