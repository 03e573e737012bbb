/*
 * Weight units with codes 0 for kilograms, 1 for pounds and 2 for stone.
 */
package com.calrovia.ble.bean.enums;

/** 体重单位 */
public enum WeightUnit {
    UNIT_KG(0x00),
    UNIT_LB(0x01),
    UNIT_ST(0x02);

    private final int value;

    WeightUnit(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
