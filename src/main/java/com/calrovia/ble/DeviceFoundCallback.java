/*
 * Abstract receiver for found devices, parsed device info and pairing strings; each hook defaults
 * to doing nothing.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.LsDeviceInfo;

public abstract class DeviceFoundCallback {

    public void onDeviceFound(BluetoothDevice callId) {
    }

    public void onDeviceInfoFound(LsDeviceInfo LsDeviceInfo) {
    }

    public void onPairFound(String broadcastId, String message) {
    }
}
