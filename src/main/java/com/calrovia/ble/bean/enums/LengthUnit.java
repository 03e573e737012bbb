/*
 * Length units with codes 0 for kilometers and 1 for miles.
 */
package com.calrovia.ble.bean.enums;

/** 长度单位 */
public enum LengthUnit {
    KILOMETER(0x00),
    MILE(0x01);

    private final int value;

    LengthUnit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
