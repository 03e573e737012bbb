/*
 * Screen orientations with codes 0 for horizontal and 1 for vertical.
 */
package com.calrovia.ble.bean.enums;

/** 屏幕显示方向 */
public enum ScreenMode {
    HORIZONTAL(0x00),
    VERTICAL(0x01);

    private final int value;

    ScreenMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
