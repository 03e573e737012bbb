/*
 * Immutable GATT exception event holding the code, device address and device name it was built
 * with.
 */
package com.calrovia.ble.bean;

/** GATT 异常事件: 异常码、设备地址与名称 */
public class BleEventRecord {
    private int code;
    private String mac;
    private String name;

    public BleEventRecord(int code, String mac, String name) {
        this.code = code;
        this.mac = mac;
        this.name = name;
    }

    public int getCode() {
        return code;
    }

    public String getMac() {
        return mac;
    }

    public String getName() {
        return name;
    }
}
