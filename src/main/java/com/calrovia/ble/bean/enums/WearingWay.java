/*
 * The wearing hand, with code 0 for left and 1 for right.
 */
package com.calrovia.ble.bean.enums;

/** 佩戴方式 */
public enum WearingWay {
    LEFT_HAND(0x00),
    RIGHT_HAND(0x01);

    private final int value;

    WearingWay(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
