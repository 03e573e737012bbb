/*
 * Gender with its device codes: 1 for male and 2 for female.
 */
package com.calrovia.ble.bean.enums;

/** 性别 */
public enum Gender {
    MALE(1),
    FEMALE(2);

    private final int value;

    Gender(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
