/*
 * GATT operation kinds; the *_DONE values mark completion of enable, disable and read.
 */
package com.calrovia.ble.bean.enums;

/**
 * Gatt操作类型
 */
public enum GattOperation {

    UNKNOWN,
    ENABLE_CHARACTERISTIC,
    ENABLE_DONE,
    DISABLE_CHARACTERISTIC,
    DISABLE_DONE,
    READ_CHARACTERISTIC,
    READ_DONE,

    WRITE_CHARACTERISTIC,

    READ_RSSI,

}
