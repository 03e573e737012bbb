/*
 * Callback that hands over a scanned device, its signal strength and its raw scan record.
 */
package com.elvitec.android.aoyahealth.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * 设备数据回调接口
 */
public interface DeviceDataCallback {
	void onDataReceived(BluetoothDevice device, int rssi, byte[] scanRecord);
}
