package com.calrovia.ble.bean;

import android.bluetooth.BluetoothDevice;

/** 一次扫描结果 */
public class ScanResult {
    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getRssi() {
        return rssi;
    }

    public byte[] getScanRecord() {
        return scanRecord;
    }

    public String getAddress() {
        return device == null ? null : device.getAddress();
    }
}
