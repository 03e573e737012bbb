package com.calrovia.ble.bean.enums;

/** 设备过滤类型 */
public enum DeviceCategory {

    /**
     * Listed first, so its ordinal is 0. The order of the constants fixes every ordinal.
     */
    ALL,

    /** 一般设备 */
    NORMAL,

    /** 配对设备 */
    PAIR,
    /** 未知设备类型 */
    UNKNOWN

}
