/*
 * Turns deciphered frames from one SyncDeviceConnection into flow steps or handler messages. Auth
 * and init frames feed the DfuStep flow. Measurement frames and other data frames are posted to
 * the connection's handler and then acknowledged.
 */
package com.calrovia.ble.bloodpressure.session;

import android.os.Message;

import com.calrovia.ble.bean.DeviceInitConfig;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.DataCommandParser;

/**
 * Frames a SyncDeviceConnection's device sent, deciphered: the auth request (login frame), the
 * init request (command DEVICE_A6_RESPONSE_INIT, then the flags of what it wants), measurements
 * (the WEIGHT_DATA_ commands) and other data, each acknowledged.
 */
class SyncDataHandler extends CipherCallback {

    final SyncDeviceConnection connection;

    SyncDataHandler(SyncDeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceiveLoginPackage(String mac, DataPackage packet) {
        connection.receivedPacket = packet;
        // The XOR key comes from the frame's auth code and the device MAC. authReady records that
        // the key exists even when the flow is not waiting for it yet.
        connection.logonKey = connection.computeXorKey(packet.getAuthCode(), mac);
        connection.authReady = true;
        // Both conditions must hold before handleFlow runs, and it is given RECEIVE_AUTH itself
        // rather than the next step. If either condition fails, only the stored key and the flag
        // remain.
        if (connection.currentStep == DfuStep.RECEIVE_AUTH && connection.characteristicsEnabled) {
            connection.handleFlow(DfuStep.RECEIVE_AUTH);
        }
    }

    @Override
    public void onReceiveDataPackage(String mac, DataPackage packet) {
        String data = packet.getData();
        // The init command written as four hex digits in upper case. The data is upper-cased
        // before the prefix check, so lower-case hex also matches.
        String init = String.format("%04X", CommandType2.DEVICE_A6_RESPONSE_INIT.getValue());
        if (data != null && data.toUpperCase().startsWith(init) && data.length() >= 6) {
            // Characters 4 and 5 are the byte after the command, parsed as hex into the init
            // flags. For example, "05" after the prefix gives flags of 5.
            connection.initInfo = new DeviceInitConfig(Integer.parseInt(data.substring(4, 6), 16));
            if (connection.currentStep == DfuStep.RECEIVE_INIT) {
                connection.handleFlow(connection.getNextStep());
            }
            // Init frames return here, so they are neither posted to the handler nor acknowledged
            // by this method.
            return;
        }
        CommandType2 command = DataCommandParser.parseCommand(packet.getCommandCode());
        Message msg = connection.handler.obtainMessage();
        // arg1 is set to 4 for the two weight data commands and to 1 for any other data, so the
        // handler can route them separately.
        msg.arg1 = command == CommandType2.WEIGHT_DATA_C3 || command == CommandType2.WEIGHT_DATA_CC ? 4 : 1;
        msg.obj = packet;
        connection.handler.sendMessage(msg);
        // The ACK is written after the post and carries the CRC result, so a frame that fails its
        // CRC is still posted while the ACK reports the failure.
        connection.writeAck(packet.isCrcValid());
    }
}
