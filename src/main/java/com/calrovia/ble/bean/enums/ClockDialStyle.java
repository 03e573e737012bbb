/*
 * Four dial styles; getValue returns each style's code, from 1 to 4.
 */
package com.calrovia.ble.bean.enums;

/** 表盘样式 */
public enum ClockDialStyle {
    DIAL_1(0x01),
    DIAL_2(0x02),
    DIAL_3(0x03),
    DIAL_4(0x04);

    private final int value;

    ClockDialStyle(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
