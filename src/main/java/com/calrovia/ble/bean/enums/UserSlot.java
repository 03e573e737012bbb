/*
 * User slots with numeric values; GUEST and USER1 both carry 1, and INVALID_USER is 255.
 */
package com.calrovia.ble.bean.enums;

public enum UserSlot {

    GUEST(1),
    USER1(1),
    USER2(2),
    USER3(3),
    USER4(4),
    INVALID_USER(255);

    private int value;

    private UserSlot(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
