/*
 * Device protocol families as plain constants with no codes. Because the doc ties them to a text
 * value, renaming a constant can break that link.
 */
package com.calrovia.ble.bean.enums;

/** 设备协议, 与 LsDeviceInfo.getProtocolType() 的文本对应 */
public enum ProtocolType {
    UNKNOWN,
    A2,
    A3,
    A3_1,
    A3_3,
    A5,
    A6,
    GENERIC_FAT,
    KITCHEN_PROTOCOL,
    STANDARD,
    BLOOD_PRESSURE_COMMAND_START_PROTOCOL,
    WECHAT,
    WECHAT_PEDOMETER,
    WECHAT_CALL_PEDOMETER,
    WECHAT_WEIGHT_SCALE,
    WECHAT_GLUCOSE_METER,
    UPGRADE,
    APOLLO_UPGRADE;
}
