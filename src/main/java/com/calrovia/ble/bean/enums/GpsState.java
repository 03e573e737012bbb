/*
 * GPS states with codes 1 to 3: available, unavailable and positioning failure.
 */
package com.calrovia.ble.bean.enums;

/** GPS 状态 */
public enum GpsState {
    Available(0x01),
    Unavailable(0x02),
    PositioningFailure(0x03);

    private final int value;

    GpsState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
