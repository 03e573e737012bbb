/*
 * Handles packets decoded by the cipher layer and drives the pairing handshake on the shared
 * DeviceConnection. A login package with a valid CRC sets authPassed and, if indications are
 * already enabled, advances to writing the auth response; PedometerConnectionCallback makes the
 * same check, so whichever event comes last continues. Data packets with a valid CRC are matched
 * by hex command code: a pairing random number or a confirmation is answered when its step is
 * current, and otherwise only flagged as received. Packets that fail the CRC check are only
 * logged.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.util.ByteUtils;

import java.util.Collection;

class PedometerProtocolHandler extends CipherCallback {
    /**
     * The same connection object that PedometerConnectionCallback changes; both handlers read and
     * write its step and flags.
     */
    final DeviceConnection protocol;

    PedometerProtocolHandler(DeviceConnection deviceConnection) {
        this.protocol = deviceConnection;
    }

    @Override
    public void onReceiveLoginPackage(String address, DataPackage loginPackage) {
        if (loginPackage == null) {
            DeviceLogger.log(this, "Error ,failed to parse login request package=" + loginPackage, 3);
            DeviceConnection.handleClose(this.protocol, CloseReason.CANCEL, -1);
        } else {
            // The package and its prefix are stored before the CRC check, so they are kept even
            // when the check fails.
            this.protocol.lastPackage = loginPackage;
            this.protocol.prefix = this.protocol.lastPackage.getPrefix();
            if (loginPackage.isCrcValid()) {
                DeviceLogger.log(this, "receive login request package=" + loginPackage.toString(), 3);
                this.protocol.authPassed = true;
                if ((this.protocol.indicateEnabled) && (this.protocol.step == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS)) {
                    this.protocol.step = this.protocol.nextStep();
                    if (this.protocol.step == DfuStep.WRITE_AUTH_RESPONSE) {
                        DeviceConnection.executeStep(this.protocol, this.protocol.step);
                    } else {
                        // If nextStep lands anywhere but WRITE_AUTH_RESPONSE, the session is
                        // cancelled with code 3.
                        DeviceConnection.handleClose(this.protocol, CloseReason.CANCEL, 3);
                    }
                }
            } else {
                DeviceLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);
            }
        }
    }

    @Override
    public void onReceiveDataPackage(String deviceId, DataPackage receivedPackage) {
        if (receivedPackage != null) {

            protocol.lastPackage = receivedPackage;
            DeviceLogger.log(this, "receive data package=" + receivedPackage.toString(), 3);
            protocol.prefix = receivedPackage.getPrefix();
            String commandCode = receivedPackage.getCommandCode();
            if (receivedPackage.isCrcValid()) {
                // The command code is read as hexadecimal, so "A1" gives 161; a code that is not
                // valid hex makes parseInt throw NumberFormatException.
                int command = Integer.parseInt(commandCode, 16);
                if (command == CommandType2.PEDOMETER_PAIRING_RANDOM.getValue()) {
                    // Skips the prefix plus two more characters of the raw hex and decodes the
                    // rest as the random value; with a 4-character prefix, the random starts at
                    // index 6.
                    String randomRawData = receivedPackage.getRawData().substring(2 + protocol.prefix.length());
                    protocol.pairingRandom = ByteUtils.bytesToString(ByteUtils.hexToBytes(randomRawData));
                    if (protocol.step == DfuStep.RECEIVE_RANDOM_NUMBER) {
                        protocol.step = protocol.nextStep();
                        protocol.addLog(protocol.createLog(protocol.address, "call back paired request random number",LogMessageType.Pair_Results, null, true));
                        protocol.getCommandSender().send(protocol.session.getAddress(), CommandType2.CMD_RANDOM_NUMBER);
                    } else {
                        // A random number that arrives before its step is stored and flagged, and
                        // no reply is sent here.
                        protocol.randomReceived = true;
                    }
                } else if (command == CommandType2.PEDOMETER_PAIRING_CONFIRM.getValue()) {
                    if (protocol.step == DfuStep.RECEIVE_CONFIRM_PAIR) {
                        protocol.nextStep();
                        protocol.addLog(protocol.createLog(protocol.address, "call back paired confirm", LogMessageType.Pair_Results, null, true));
                        protocol.getCommandSender().send(protocol.session.getAddress());
                    } else {
                        // A confirmation that arrives before RECEIVE_CONFIRM_PAIR is only flagged;
                        // no reply is sent.
                        protocol.confirmReceived = true;
                    }
                }
            } else {
                DeviceLogger.log(this, "Error! failed to receive data packet...reason crc error.", 1);
            }

        }
    }


    @Override
    public void onUntreatedPackets(String address, Collection packets) {
        // Untreated packets are only logged; they do not change the connection's state.
        if (packets != null) {
            DeviceLogger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + packets.toString(), 3);
        }
    }

    @Override
    public void onMeasureDataReceived(String address, String data) {

    }
}
