package com.calrovia.ble.bean.enums;

/**
 * 当前设备配置结果
 */
public enum ConfigResult {

    /**
     * 未知
     */
    UNKNOWN,
    /**
     * 配置成功
     */
    CONFIG_SUCCESS,

    /**
     * 配置失败
     */
    CONFIG_FAILURE;

}
