/*
 * Adapts decoded frames to a FirmwareUpgradeHandler. Login and data packages both pass only their
 * raw data to handleLoginResponse; the DataPackage's other fields are not passed on.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.protocol.codec.CipherCallback;

/** Frames of a FirmwareUpgradeHandler's device on the data service: each goes to its login handling. */
class UpgradeConnectionCallback extends CipherCallback {

    final FirmwareUpgradeHandler handler;

    UpgradeConnectionCallback(FirmwareUpgradeHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceiveLoginPackage(String mac, DataPackage packet) {
        handler.handleLoginResponse(packet.getRawData());
    }

    @Override
    public void onReceiveDataPackage(String mac, DataPackage packet) {
        handler.handleLoginResponse(packet.getRawData());
    }
}
