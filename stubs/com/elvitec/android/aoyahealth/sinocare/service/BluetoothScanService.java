// Stand-in for the Sinocare uric-acid meter SDK's scan service: a plain Bluetooth LE scan.
package com.elvitec.android.aoyahealth.sinocare.service;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.elvitec.android.aoyahealth.sinocare.a.BluetoothScanCallback;

public class BluetoothScanService {
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothAdapter.LeScanCallback leScanCallback;

    public BluetoothScanService(Context context) {
    }

    public void startScan(BluetoothScanCallback callback) {
        stopScan();
        leScanCallback = callback::onLeScan;
        adapter.startLeScan(leScanCallback);
    }

    public void stopScan() {
        if (leScanCallback != null) {
            adapter.stopLeScan(leScanCallback);
            leScanCallback = null;
        }
    }
}
