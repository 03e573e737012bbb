/*
 * Relays scan-listener events for one BleManager. Errors go to BleManager's static handleError
 * together with the owning manager. Each found device is stored with its ConnectionStatus in the
 * PedometerCache singleton.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.callback2.listener.ScanListener;
import com.calrovia.ble.core.command.PedometerCache;

class DeviceEventForwarder implements ScanListener {

    DeviceEventForwarder(BleManager owner) {
        this.owner = owner;
    }

    private final BleManager owner;

    @Override
    public void onError(int registerState) {
        BleManager.handleError(owner, registerState);
    }

    @Override
    public void onDeviceFound(BluetoothDevice context, ConnectionStatus status) {
        PedometerCache.getInstance().saveConnection(context, status);
    }
}
