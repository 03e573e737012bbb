/*
 * Tests bit 0 and bit 1 of the device's feature flags; for example, flags 3 means both are
 * supported.
 */
package com.calrovia.ble.bean;

/** 设备功能位: bit 0 绑定需认证, bit 1 解绑需认证 */
public class FeatureInfo {

    private final int flags;

    public FeatureInfo(int flags) {
        this.flags = flags;
    }

    public boolean supportsBindAuth() {
        return (flags & 0x01) != 0;
    }

    public boolean supportsUnbindAuth() {
        return (flags & 0x02) != 0;
    }
}
