/*
 * Adapts decoded frames to a FirmwareUpgrader. Login and data packages alike forward only their
 * raw data to handleLoginPacket, so the upgrader sees both kinds through one entry point.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.protocol.codec.CipherCallback;

/** Frames of a FirmwareUpgrader's device on the protocol service: each goes to its login handling. */
class GattDataListener extends CipherCallback {

    final FirmwareUpgrader upgrader;

    GattDataListener(FirmwareUpgrader upgrader) {
        this.upgrader = upgrader;
    }

    @Override
    public void onReceiveLoginPackage(String mac, DataPackage packet) {
        upgrader.handleLoginPacket(packet.getRawData());
    }

    @Override
    public void onReceiveDataPackage(String mac, DataPackage packet) {
        upgrader.handleLoginPacket(packet.getRawData());
    }
}
