/*
 * Builds one uploaded batch of heartbeats: setters fill the header fields, and addItem appends
 * beats in arrival order to a list that starts empty.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/** 心跳记录 */
public class HeartBeatData {
    private String deviceId;
    private String broadcastId;
    private int flag;
    private long utc;
    private int remainCount;
    private int uploadCount;
    /**
     * No getter exposes the items or the header fields, so this class only accumulates. The list
     * is never null, because it is created with the object.
     */
    private List<HeartBeatItem> items = new ArrayList<HeartBeatItem>();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setRemainCount(int remainCount) {
        this.remainCount = remainCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public void addItem(HeartBeatItem item) {
        items.add(item);
    }
}
