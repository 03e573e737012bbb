/*
 * Turns connection and GATT events from the Bluetooth layer into steps of the pairing sequence
 * held by one shared DeviceConnection. Each callback reads and changes fields on that object, such
 * as step, authPassed, indicateEnabled, deviceId and handler, and moves it on through nextStep and
 * executeStep, so the order in which events arrive decides when the next step runs. A completed
 * device-ID read, service discovery and an enabled indication each advance the sequence. A
 * disconnect during pairing reconnects, ends pairing with a result code, or closes, depending on
 * the current step.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;

import java.util.UUID;

class PedometerConnectionCallback extends ConnectCallback {
    /**
     * The connection whose state every callback here shares and changes; it is set once, in the
     * constructor.
     */
    final DeviceConnection protocol;

    PedometerConnectionCallback(DeviceConnection deviceConnection) {
        this.protocol = deviceConnection;
    }

    @Override
    public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUuid, UUID characteristicUuid) {
        // Only a read that completes while the step is READ_DEVICE_ID advances the sequence; the
        // value itself is handled in onCharacteristicRead.
        if ((GattOperation.READ_DONE == operation) && (DfuStep.READ_DEVICE_ID == this.protocol.step)) {
            DeviceConnection.executeStep(this.protocol, this.protocol.nextStep());
        } else if (GattOperation.ENABLE_DONE == operation) {
            // The flag is set on every ENABLE_DONE, so if the login package arrives later,
            // PedometerProtocolHandler finds it set and advances instead; whichever of the two
            // events comes second leaves SET_INDICATE_FOR_CHARACTERISTICS.
            this.protocol.indicateEnabled = true;
            if ((this.protocol.authPassed) && (this.protocol.step == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS)) {
                this.protocol.step = this.protocol.nextStep();
                // If nextStep lands on any other step, the new step is stored but nothing is
                // executed here.
                if (this.protocol.step == DfuStep.WRITE_AUTH_RESPONSE) {
                    DeviceConnection.executeStep(this.protocol, this.protocol.step);
                }
            }
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent connectEvent) {
        // The state is marked connected before the first step runs.
        DeviceConnection.updateConnectionState(this.protocol, ConnectionStatus.CONNECTED_SUCCESS);
        DeviceConnection.executeStep(this.protocol, this.protocol.nextStep());
    }

    @Override
    public void onConnectStart(String address) {
        // restart the timeout while no retry is in progress
        if ((this.protocol.handler != null) && (this.protocol.retryCount == 0)) {
            // Removing before posting keeps a single pending timeout, so a repeated start moves
            // the deadline to 70000 ms after the latest start instead of adding a second one.
            this.protocol.handler.removeCallbacks(this.protocol.timeoutRunnable);
            this.protocol.handler.postDelayed(this.protocol.timeoutRunnable, 70000L);
        }
    }

    @Override
    public void onConnectionStateChanged(String address, ConnectionStatus connectionStatus) {
        // The status is forwarded before any branching, so every change is recorded, including the
        // disconnect handled below.
        DeviceConnection.updateConnectionState(this.protocol, connectionStatus);
        if (ConnectionStatus.DISCONNECTED == connectionStatus) {
            // A requested reconnect comes first: it closes with REQUEST and code 4, and the
            // pairing logic below is skipped.
            if (this.protocol.shouldReconnect()) {
                DeviceConnection.handleClose(this.protocol, CloseReason.REQUEST, 4);
                this.protocol.closeConnection();
            } else if (this.protocol.isEnabled()) {
                this.protocol.releaseGatt();
                // Only a drop during PAIRING is logged as abnormal and handled by step; otherwise
                // releasing the GATT is all that happens.
                if (ConnectStatus.PAIRING == this.protocol.connectStatus) {
                    LogRecorder.getInstance().record(this.protocol.address, LogMessageType.Abnormal_Disconnect, true, this.protocol.getDisconnectInfo(), null);
                    // The step reached when the link dropped chooses the outcome: early steps
                    // reconnect if Bluetooth is on or report result 5 if it is off, the two last
                    // steps report result 0, and any other step closes with CLOSE and -1.
                    switch (this.protocol.step) {
                        case READ_DEVICE_ID:
                        case CONNECT_DEVICE:
                        case SET_NOTIFY_FOR_CHARACTERISTICS:
                        case WRITE_AUTH_RESPONSE:
                        case RECEIVE_RANDOM_NUMBER:
                            if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
                                DeviceConnection.handlePairingResult(this.protocol, this.protocol.session, 5);
                            } else {
                                this.protocol.reconnect();
                            }
                            break;
                        case PROCESSING_PAIRED_RESULTS:
                        case WRITE_DISCONNECT:
                            DeviceConnection.handlePairingResult(this.protocol, this.protocol.session, 0);
                            break;
                        default:
                            if (BluetoothManager2.getInstance().isBluetoothEnabled()) {
                            }
                            DeviceConnection.handleClose(this.protocol, CloseReason.CLOSE, -1);
                            this.protocol.closeConnection();
                            break;

                    }
                }
            }
        }
    }

    @Override
    public void onCharacteristicRead(UUID service, UUID character, byte[] value) {
        // Every read from the pedometer service goes to the connection's data handling first,
        // whatever the characteristic.
        if ((BleUuids.PEDOMETER_SERVICE_UUID.equals(service))) {
            this.protocol.handleCharacteristicData(service, character, value);
            this.protocol.afterDataRead();
        }
        if ((BleUuids.PEDOMETER_SERVICE_UUID.equals(service))
                && (BleUuids.DEVICE_ID_CHARACTERISTIC_UUID.equals(character))) {
            this.protocol.deviceId = ByteUtils.toHexString(value);
            // The hex string is cut to at most 12 characters; for example, 8 bytes give 16 hex
            // characters, and the first 12, the first 6 bytes, are kept, while a shorter value
            // stays whole.
            this.protocol.deviceId = this.protocol.deviceId.substring(0, Math.min(12, this.protocol.deviceId.length()));
            String logInfo = "R<<deviceid<< " + ByteUtils.toHexDump(value) + ",deviceId=" + this.protocol.deviceId;
            this.protocol.addLog(this.protocol.createLog(this.protocol.address, logInfo, LogMessageType.Read_Character, AddressUtils.formatUuid(character), true));
            this.protocol.session.setDeviceId(this.protocol.deviceId);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data, PacketResponseType responseType) {
        // Every write completion is reported to the connection, whatever the characteristic or
        // response type.
        this.protocol.onWriteFinished();
    }


    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characterUuid, byte[] data) {
        // Only changes from the notify service are passed on, tagged "AA01"; changes from other
        // services are dropped.
        if (serviceUuid.equals(BleUuids.NOTIFY_SERVICE_UUID)) {
            this.protocol.dataHandler.handleNotifyData(characterUuid, data, "AA01");
        }
    }
}
