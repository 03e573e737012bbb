/*
 * Accumulates one uncompressed timed upload: setters fill the header and addValue appends values
 * in arrival order.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/** 未压缩的分时数据 */
public class NotZippingData {
    private String deviceId;
    private String broadcastId;
    private long utc;
    private int deltaUtc;
    private int remainCount;
    /**
     * Created with the object, so addValue never meets null. There are no getters, so neither the
     * list nor the header can be read back through this class.
     */
    private List<Integer> values = new ArrayList<Integer>();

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

    public void addValue(int item) {
        values.add(item);
    }
}
