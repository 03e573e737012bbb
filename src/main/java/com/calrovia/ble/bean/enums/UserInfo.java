/*
 * The categories of user info to write, with no numeric codes.
 */
package com.calrovia.ble.bean.enums;

/** 用户信息类别 */
public enum UserInfo {
    PEDOMETER_USER_INFO,
    PEDOMETER_ALARM_CLOCK,
    VIBRATION_VOICE,
    WEIGHT_USER_INFO;
}
