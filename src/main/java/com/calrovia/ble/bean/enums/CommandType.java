package com.calrovia.ble.bean.enums;

/** 写入设备的命令, value 为命令码 (A6 为两字节); CMD_* 为向应用请求的操作 */
public enum CommandType {
    CMD_DEVICE_ID(0x01),
    CMD_RANDOM_NUMBER(0x02),
    CMD_PAIRED_CONFIRM(0x03),
    CMD_UNBIND_CONFIRM(0x04),
    PEDOMETER_PAIRING_RANDOM(0x06),
    PEDOMETER_PAIRING_CONFIRM(0x07),
    QUERY_DEVICE_CONFIG_INFO(0x48),
    PEDOMETER_DEVIE_INFO(0x50),
    PUSH_M5_USER_INFO(0x60),
    PUSH_USER_INFO_TO_PEDOMETER(0x61),
    PUSH_ALARM_CLOCK_TO_PEDOMETER(0x62),
    PUSH_CALLS_TO_REMIND_TO_PEDOMETER(0x63),
    PUSH_HEART_RATE_DETECTION_PEDOMETER(0x64),
    PUSH_SEDENTARY_TO_PEDOMETER(0x65),
    PUSH_ANTI_LOST(0x66),
    PUSH_MOMBO_PLUS_HEART_RATE_RANGE(0x67),
    PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE(0x68),
    PUSH_MOMBO_PLUS_ENCOURAGE_INFO(0x69),
    PUSH_TIME_FORMAT(0x6A),
    PUSH_UNIT(0x6B),
    PUSH_SCREEN_MODE(0x6C),
    PUSH_WEARING_WAY(0x6D),
    PUSH_HEART_DETECTION(0x6E),
    PUSH_LANGUAGE(0x6F),
    PUSH_CLOCK_DIA_STYLE(0x70),
    PUSH_CONTROL_STATUS(0x71),
    PUSH_ENCOURAGE_MULTI(0x72),
    PUSH_EVENT_REMINDER(0x74),
    PUSH_HEART_RATE_ALERT(0x75),
    PUSH_SPORTS_INFO(0x76),
    PUSH_SWIMMING_INFO(0x77),
    PUSH_WEATHER(0x78),
    PUSH_BEHAVIOR_REMINDER(0x79),
    PUSH_FUNCTION_SWITCH(0x7A),
    PUSH_PAGE_CUSTOM(0x7B),
    PUSH_GPS_STATE(0x7C),
    PUSH_ATNIGHT(0x7D),
    PUSH_AUTO_RECOGNITION(0x7E),
    SPORTS_MODE_NOTIFY(0x7F),
    DEVICE_REGISTE_DEVIEC_ID(0x1001),
    DEVICE_A6_AUTH(0x1002),
    DEVICE_A6_RESPONSE_INIT(0x1003),
    DEVICE_A6_BIND_NOTICE(0x1004),
    DEVICE_A6_UNBIND_NOTICE(0x1005),
    DEVICE_A6_MEASURE_SETTING(0x1006),
    PUSH_USER_INFO_TO_WEIGHT_FOR_A6(0x1010),
    PUSH_TARGET_TO_WEIGHT_FOR_A6(0x1011),
    PUSH_TIME_TO_WEIGHT_FOR_A6(0x1012),
    PUSH_UNIT_TO_WEIGHT_FOR_A6(0x1013),
    PUSH_CLEAR_DATA_TO_WEIGHT_FOR_A6(0x1014),
    PUSH_VIBRATION_VOICE(0x5A);

    private final int value;

    CommandType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** the first constant with the code (the CMD_ requests come first) */
    public static CommandType fromValue(int value) {
        for (CommandType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
