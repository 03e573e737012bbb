/*
 * Receives each named device BandScanner sees, with its signal strength and raw advertisement
 * bytes.
 */
package com.elvitec.android.aoyahealth.fitband.listener;

import android.bluetooth.BluetoothDevice;

/**
 * BandScanner 找到手环时的回调
 */
public interface BandScanCallback {
    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);
}
