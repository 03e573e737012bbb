/*
 * Goal kinds with codes 1 to 4: steps, calories, distance in meters and exercise amount.
 */
package com.calrovia.ble.bean.enums;

/** 目标类型 */
public enum TargetState {
    STEP(1),
    CALORIES_KAL(2),
    DISTANCE_M(3),
    EXERCISE_AMOUNT(4);

    private final int value;

    TargetState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
