/*
 * Weather conditions with codes 0 to 5, from sunny through fog; each code equals the constant's
 * ordinal.
 */
package com.calrovia.ble.bean.enums;

/** 天气状况 */
public enum WeatherState {
    SUNNY(0x00),
    CLOUDY(0x01),
    OVERCAST(0x02),
    RAIN(0x03),
    SNOW(0x04),
    FOG(0x05);

    private final int value;

    WeatherState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
