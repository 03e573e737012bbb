/*
 * Base for measurement records, giving each one the device id and broadcast id it came from.
 * Subclasses reach both fields directly because they are protected.
 */
package com.calrovia.ble.bean;

/** 测量数据的基类: 设备 ID 与广播 ID */
public class DeviceMeasure {
    protected String deviceId;
    protected String broadcastId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }
}
