/*
 * Holds one scan hit: the Bluetooth device, its signal strength, the raw advertisement bytes and
 * the service UUIDs. Address and name live in separate fields that can be set again. The
 * constructors never set name, so it stays null until setName is called.
 */
package com.calrovia.ble.bean;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/** 一次扫描结果 */
public class ScanResult {

    private BluetoothDevice device;
    private int rssi;
    private byte[] scanRecord;
    private List<UUID> serviceUuids;
    private String name;
    private String address;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The short constructor passes a fresh empty list, so getServiceUuids does not return null
        // for results built this way.
        this(device, rssi, scanRecord, new ArrayList<UUID>());
    }

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, List<UUID> serviceUuids) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.serviceUuids = serviceUuids;
        // The address is copied from the device once, at construction. A null device leaves it
        // null, and setAddress can replace it later.
        this.address = device == null ? null : device.getAddress();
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

    /** the services the device advertises */
    public List<UUID> getServiceUuids() {
        return serviceUuids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
