/*
 * Holds one integer control status, set once at construction and read back unchanged.
 */
package com.calrovia.ble.bean;

/** 控制状态 */
public class ControlStatus {
    private int value;

    public ControlStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
