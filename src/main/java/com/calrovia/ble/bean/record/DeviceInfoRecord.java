/*
 * Wraps raw device info bytes without parsing them. The array is kept as given, not copied, and
 * toString shows it as hex text.
 */
package com.calrovia.ble.bean.record;

import com.calrovia.ble.util.ByteUtils;

/** 血压计厂商特征上报的设备信息, 保留原始数据 */
public class DeviceInfoRecord {

    private final byte[] data;

    public DeviceInfoRecord(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "DeviceInfoRecord [" + ByteUtils.toHexString(data) + "]";
    }
}
