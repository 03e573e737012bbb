/*
 * Goal kinds for encouragement, with codes 1 for steps, 2 for calories and 3 for distance.
 */
package com.calrovia.ble.bean.enums;

/** 鼓励目标类型 */
public enum EncourageType {
    STEP(0x01),
    CALORIE(0x02),
    DISTANCE(0x03);

    private final int value;

    EncourageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
