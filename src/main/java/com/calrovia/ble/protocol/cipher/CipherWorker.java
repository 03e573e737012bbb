/*
 * Joins one device to its callback. Each chunk passed to write is parsed by DataConverter into a
 * DeviceMeasure, and the outcome is reported under the device's MAC: as a parsed result, or as the
 * raw bytes in hex when parsing returns null.
 */
package com.calrovia.ble.protocol.cipher;

import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.DataConverter;

import java.util.UUID;

/**
 * 处理一台 A2/A3 设备推送的测量数据: 数据按测量格式解析, 结果交给 CipherCallback.onResult;
 * 解析不了的数据以十六进制文本交给 onMeasureDataReceived.
 */
public class CipherWorker {

    private final LsDeviceInfo device;
    private final CipherCallback callback;

    public CipherWorker(LsDeviceInfo device, CipherCallback callback) {
        this.device = device;
        this.callback = callback;
    }

    /** data the device sent on the characteristic */
    public void write(byte[] data, UUID characteristic) {
        // A null device still lets the chunk through; the callback then gets a null MAC, and the
        // converter gets a null device.
        String mac = device == null ? null : device.getMacAddress();
        // CommandType2.UNKNOWN is passed for every chunk, so parseMeasureData has only the bytes
        // and the device to choose a format from.
        DeviceMeasure measure = DataConverter.parseMeasureData(CommandType2.UNKNOWN, data, device);
        if (measure != null) {
            callback.onResult(mac, measure);
        } else {
            callback.onMeasureDataReceived(mac, ByteUtils.toHexString(data));
        }
    }
}
