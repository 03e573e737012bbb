/*
 * Single callback that receives a found device with its signal strength and raw advertisement
 * bytes.
 */
package com.elvitec.android.aoyahealth.ryfit.listener;

import android.bluetooth.BluetoothDevice;

/**
 * BluetoothScanner 找到体脂秤时的回调
 */
public interface ScanResultListener {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
