/*
 * Wraps a single dial-style enum value, of the same simple name in the enums package, fixed at
 * construction.
 */
package com.calrovia.ble.bean;

/** 表盘设置 */
public class ClockDialStyle {
    private com.calrovia.ble.bean.enums.ClockDialStyle config;

    public ClockDialStyle(com.calrovia.ble.bean.enums.ClockDialStyle config) {
        this.config = config;
    }

    public com.calrovia.ble.bean.enums.ClockDialStyle getConfig() {
        return config;
    }
}
