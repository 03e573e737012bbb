/*
 * Turns the oximeter's measurement notifications off on a given link by looking up the service and
 * characteristic through BleScanner's UUIDs.
 */
package com.elvitec.android.aoyahealth.healforse.service;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

/**
 * 血氧仪测量通知的开关：close() 关掉连续测量通知。
 */
public class BleNotifier {
    private final BluetoothGatt gatt;

    public BleNotifier(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public void close() {
        BluetoothGattService service = gatt.getService(BleScanner.SERVICE_UUID);
        // If either the service or the characteristic is missing, close does nothing.
        BluetoothGattCharacteristic measurement = service == null ? null : service.getCharacteristic(BleScanner.MEASUREMENT_UUID);
        if (measurement != null) {
            // Only the local switch is turned off; the config descriptor on the device is not
            // rewritten.
            gatt.setCharacteristicNotification(measurement, false);
        }
    }
}
