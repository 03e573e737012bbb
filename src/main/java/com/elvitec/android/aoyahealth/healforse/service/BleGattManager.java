/*
 * Passes oximeter notification bytes to the SDK. The constructor registers the instance in a
 * static slot that BleScanner's notification callback reads. The SDK supplies its controller
 * through setController, and onNotify forwards each byte array to it. stop cuts forwarding, and
 * close gives up the slot.
 */
package com.elvitec.android.aoyahealth.healforse.service;

import android.bluetooth.BluetoothGatt;

import com.sdk.oximeter.core.BleController;

/**
 * 血氧仪 SDK 读取数据的一端：把 BleScanner 连接上的通知字节交给 SDK。
 */
public class BleGattManager implements BleController.Reader {
    private BleController controller;

    /**
     * Registration is static, so the most recently built instance receives the bytes and replaces
     * any earlier one.
     */
    public BleGattManager(BluetoothGatt gatt) {
        BleScanner.gattManager = this;
    }

    @Override
    public void setController(BleController controller) {
        this.controller = controller;
    }

    /**
     * Runs on the GATT callback thread; the controller is read once so a concurrent stop cannot
     * null it mid-call. Null data is skipped.
     */
    void onNotify(byte[] data) {
        BleController c = controller;
        if (c != null && data != null) {
            c.onData(data);
        }
    }

    /**
     * Drops the controller, so later bytes are ignored, but the instance stays registered until
     * close.
     */
    public void stop() {
        controller = null;
    }

    public void close() {
        // Only clears the slot if it still points here, so closing an older instance does not
        // detach a newer one.
        if (BleScanner.gattManager == this) {
            BleScanner.gattManager = null;
        }
    }
}
