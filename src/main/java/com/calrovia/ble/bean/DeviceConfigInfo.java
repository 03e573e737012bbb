/*
 * Read-only record of one device configuration item: its kind and two values kept as text. The
 * values are stored as given, with no parsing or length check.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.ConfigInfo;

/** 设备配置项: 两个值为十六进制文本 */
public class DeviceConfigInfo {
    private ConfigInfo type;
    private String firstValue;
    private String secondValue;

    public DeviceConfigInfo(ConfigInfo type, String firstValue, String secondValue) {
        this.type = type;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    public ConfigInfo getType() {
        return type;
    }

    public String getFirstValue() {
        return firstValue;
    }

    public String getSecondValue() {
        return secondValue;
    }
}
