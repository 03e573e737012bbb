/*
 * Wraps the adapter's classic LE scan: startScan stores the callback and starts scanning, and
 * stopScan clears it and stops. Every device with a non-null name is passed on, so filtering by
 * model or address is left to the caller.
 */
package com.elvitec.android.aoyahealth.fitband.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.elvitec.android.aoyahealth.fitband.listener.BandScanCallback;

/**
 * 扫描手环：报告每个有名字的设备（名字里带 F1/F2 型号），由调用方按地址挑选。
 */
public class BandScanner {
    private BluetoothAdapter adapter;
    private BandScanCallback callback;

    public BandScanner(Context context) {
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public void startScan(BandScanCallback callback) {
        this.callback = callback;
        // The same callback object is passed to start and stop, which stopLeScan needs in order to
        // stop this scan.
        adapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        // Cleared first, so results still arriving after stopScan are dropped.
        callback = null;
        adapter.stopLeScan(leScanCallback);
    }

    private final BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Read once into a local, so a concurrent stopScan cannot null it between the check
            // and the call.
            BandScanCallback cb = callback;
            if (cb != null && device.getName() != null) {
                cb.onDeviceFound(device, rssi, scanRecord);
            }
        }
    };
}
