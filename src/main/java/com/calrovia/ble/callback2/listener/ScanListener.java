/*
 * Callbacks for a scan that fails to start, with an error code, and for a device whose connection
 * state changed.
 */
package com.calrovia.ble.callback2.listener;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.enums.ConnectionStatus;

/** 扫描与连接状态的监听 */
public interface ScanListener {

    void onError(int code);

    void onDeviceFound(BluetoothDevice device, ConnectionStatus status);
}
