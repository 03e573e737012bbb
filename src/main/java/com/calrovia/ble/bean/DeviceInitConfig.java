/*
 * Turns a bit mask into four yes-or-no questions, each answered by testing one bit. For example,
 * flags 0x21 asks for packet size and time but not for city code or UTC.
 */
package com.calrovia.ble.bean;

/**
 * A6 设备的初始化请求: flags 的各位与 DeviceInitResponse 的字段位相同
 * (0x01 包长, 0x04 城市代码, 0x08 UTC, 0x20 时间).
 */
public class DeviceInitConfig {

    private final int flags;

    public DeviceInitConfig(int flags) {
        this.flags = flags;
    }

    public boolean needPacketSize() {
        return (flags & 0x01) != 0;
    }

    public boolean needCityCode() {
        return (flags & 0x04) != 0;
    }

    public boolean needUtc() {
        return (flags & 0x08) != 0;
    }

    public boolean needTime() {
        return (flags & 0x20) != 0;
    }
}
