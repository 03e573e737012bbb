// Stand-in for the Sinocare uric-acid meter SDK's scan callback.
package com.elvitec.android.aoyahealth.sinocare.a;

import android.bluetooth.BluetoothDevice;

public interface BluetoothScanCallback {
    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
