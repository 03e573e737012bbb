/*
 * Holds a batch of sport-mode pace values with device identifiers, a utc time, a deltaUtc value
 * and upload counters. Paces are collected either one at a time through addPace or by replacing
 * the whole list with setPaces. Unlike the sleep and step records, utc here has no companion Date,
 * and there is no equals or hashCode override, so instances compare by identity.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.SportMode;

import java.util.ArrayList;
import java.util.List;

/**
 * This class represent the pace data of the sport mode
 */
public class PedometerSportsPace {

    private String deviceId;

    private String broadcastId;

    private long utc;

    private int deltaUtc;

    private int remainCount;

    private int currentUploadingCount;

    private List paces = new ArrayList();

    protected int dataType;

    private SportMode sportsMode = SportMode.RUNNING;

    public long getUtc() {
        return utc;
    }

    public void setDeltaUtc(int deltaUtc) {
        this.deltaUtc = deltaUtc;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setSportsMode(SportMode sportsMode) {
        this.sportsMode = sportsMode;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Replaces the list reference itself; passing null makes later addPace calls throw
     * NullPointerException and toString print null.
     */
    public void setPaces(List paces) {
        this.paces = paces;
    }

    public int getDeltaUtc() {
        return deltaUtc;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public int getRemainCount() {
        return remainCount;
    }

    public void setCurrentUploadingCount(int currentUploadingCount) {
        this.currentUploadingCount = currentUploadingCount;
    }

    public int getCurrentUploadingCount() {
        return currentUploadingCount;
    }

    /**
     * Each pace is boxed with Integer.valueOf and appended after any values already present; the
     * list starts empty.
     */
    public void addPace(int pace) {
        paces.add(Integer.valueOf(pace));
    }

    /**
     * Returns the stored list, not a copy, so changes made through it show up in this object.
     */
    public List getPaces() {
        return paces;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public int getDataType() {
        return dataType;
    }

    public SportMode getSportsMode() {
        return sportsMode;
    }

    @Override
    public String toString() {
        return "PedometerSportsPace [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", utc=" + utc
                + ", deltaUtc=" + deltaUtc + ", remainCount=" + remainCount + ", currentUploadingCount="
                + currentUploadingCount + ", paces=" + paces + ", dataType=" + dataType + ", sportsMode=" + sportsMode
                + "]";
    }

}
