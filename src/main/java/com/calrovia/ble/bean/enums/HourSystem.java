/*
 * Clock formats with codes 0 for 24-hour and 1 for 12-hour.
 */
package com.calrovia.ble.bean.enums;

/** 时间制式 */
public enum HourSystem {
    HOUR_24(0x00),
    HOUR_12(0x01);

    private final int value;

    HourSystem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
