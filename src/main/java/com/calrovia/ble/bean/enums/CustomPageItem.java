/*
 * Pages a device can show, with codes 0 to 5 in declaration order, so each value equals the
 * constant's ordinal.
 */
package com.calrovia.ble.bean.enums;

/** 自定义显示页面 */
public enum CustomPageItem {
    TIME(0x00),
    STEPS(0x01),
    CALORIES(0x02),
    DISTANCE(0x03),
    HEART_RATE(0x04),
    BATTERY(0x05);

    private final int value;

    CustomPageItem(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
