/*
 * Configuration kinds. Every entry outside the first six has value 0, so getValue cannot tell
 * those entries apart. Code that needs to tell them apart must compare the constants themselves.
 */
package com.calrovia.ble.bean.enums;

/** 设备配置项, value 为查询/上报配置时的子码 (A5 计步器), 其余为 0 */
public enum ConfigInfo {
    A5_PEDOMETER_USER_INFO(0x01),
    A5_PEDOMETER_ALARM_CLOCK(0x02),
    PEDOMETER_INCOMING_CALL_MESSAGE(0x03),
    A5_HEART_RATE_DETECTION(0x04),
    A5_PEDOMETER_SEDENTARY(0x05),
    A5_PEDOMETER_ANTI_LOST(0x06),
    /**
     * From this entry on, every value is 0, so a lookup by value would be ambiguous.
     */
    A2_PEDOMETER_USER_MESSAGE(0x00),
    A2_PEDOMETER_CURRENT_STATE(0x00),
    A2_PEDOMETER_WEEK_TARGET_STATE(0x00),
    A2_PEDOMETER_UNIT_CONVERSION(0x00),
    A6_WEIGHT_SCALE_USER_INFO(0x00),
    A6_WEIGHT_SCALE_TARGET(0x00),
    A6_WEIGHT_SCALE_TIME(0x00),
    A6_WEIGHT_SCALE_UNIT(0x00),
    UPDATE_DEVICE_UNIT(0x00),
    CLEAR_USER_RECORDS(0x00);

    private final int value;

    ConfigInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
