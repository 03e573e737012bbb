/*
 * Pairs a user number with a name, both fixed at construction. The device id is optional and stays
 * null until setDeviceId is called.
 */
package com.calrovia.ble.bean;

/** 设备上的用户: 编号与名字 */
public class DeviceUser {
    private int number;
    private String name;
    private String deviceId;

    public DeviceUser(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
