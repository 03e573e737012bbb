/*
 * Collects the answer to an initialization request: callers set only the parts that were asked
 * for, and each hasValue method tells whether its getValue may be read.
 */
package com.calrovia.ble.bean;

/**
 * A6 初始化响应的字段: A 包长, C 城市代码, D UTC 秒, F-K 当前时间 (年为短整型, 月、日、时、分、秒).
 * B and E are never filled. Only fields that were set are sent.
 */
public class DeviceInitResponse {

    /**
     * Boxed so that null means not set. getValueA, C and D unbox these fields, so calling one
     * before its setter throws NullPointerException.
     */
    private Integer packetSize;
    private Integer cityCode;
    private Integer utc;
    /**
     * Holds year, month, day, hour, minute and second in that order. getValueF to getValueK read
     * indices 0 to 5, so all six come from one setTime call, and they throw NullPointerException
     * if setTime was never called.
     */
    private int[] time;

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setCityCode(int cityCode) {
        this.cityCode = cityCode;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }

    public void setTime(int year, int month, int day, int hour, int minute, int second) {
        this.time = new int[] { year, month, day, hour, minute, second };
    }

    public boolean hasValueA() {
        return packetSize != null;
    }

    public boolean hasValueB() {
        return false;
    }

    public boolean hasValueC() {
        return cityCode != null;
    }

    public boolean hasValueD() {
        return utc != null;
    }

    public boolean hasValueE() {
        return false;
    }

    public boolean hasValueF() {
        return time != null;
    }

    public int getValueA() {
        return packetSize;
    }

    public int getValueB() {
        return 0;
    }

    public int getValueC() {
        return cityCode;
    }

    public int getValueD() {
        return utc;
    }

    public int getValueE() {
        return 0;
    }

    public int getValueF() {
        return time[0];
    }

    public int getValueG() {
        return time[1];
    }

    public int getValueH() {
        return time[2];
    }

    public int getValueI() {
        return time[3];
    }

    public int getValueJ() {
        return time[4];
    }

    public int getValueK() {
        return time[5];
    }
}
