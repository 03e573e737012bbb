/*
 * Sport modes with device codes 1 to 7 in declaration order. There is no lookup by value, so
 * callers map reported codes back to modes themselves.
 */
package com.calrovia.ble.bean.enums;

/** 运动模式, value 为设备上报的模式码 */
public enum SportMode {
    RUNNING(0x01),
    RUNNABLE_NEW(0x02),
    AEROBIC_SPORT(0x03),
    AEROBIC_SPORT_6(0x04),
    AEROBIC_SPORT_12(0x05),
    FITNESS_DANCE(0x06),
    TAI_CHI(0x07);

    private final int value;

    SportMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
