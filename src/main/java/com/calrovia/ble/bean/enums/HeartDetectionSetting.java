/*
 * Heart-rate detection modes with codes 0 for off, 1 for on and 2 for smart.
 */
package com.calrovia.ble.bean.enums;

/** 心率检测开关 */
public enum HeartDetectionSetting {
    OFF(0x00),
    ON(0x01),
    SMART(0x02);

    private final int value;

    HeartDetectionSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
