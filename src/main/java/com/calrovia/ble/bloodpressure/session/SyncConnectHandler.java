/*
 * Drives a SyncDeviceConnection through its DfuStep flow from GATT callbacks. Each event checks
 * the connection's currentStep, and only when it matches a step that this event finishes does it
 * call handleFlow(getNextStep()). The handler works directly on the connection's fields: it writes
 * protocolType, featureInfo and characteristicsEnabled, and it reads commandQueue. Queued commands
 * go out strictly one at a time: each write callback removes the finished head of the queue and
 * starts the next one.
 */
package com.calrovia.ble.bloodpressure.session;

import android.os.Message;

import com.calrovia.ble.bean.FeatureInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.util.AddressUtils;

import java.util.UUID;

/**
 * GATT events of one SyncDeviceConnection (A6 data sync): reads and the notification switch move the
 * flow on, a finished write sends the next queued command and moves on from the WRITE_ steps,
 * frames from the device go to the session's CipherCodec.
 */
class SyncConnectHandler extends ConnectCallback {

    /**
     * These short UUID texts are compared, ignoring case, with the AddressUtils.formatUuid output
     * in onCharacteristicRead.
     */
    static final String FEATURE_CHARACTERISTIC = "A641";
    static final String VOLTAGE_CHARACTERISTIC = "A640";

    final SyncDeviceConnection connection;

    SyncConnectHandler(SyncDeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onConnectionStateChanged(String mac, ConnectionStatus status) {
        // The state is reported before the disconnect decision, so listeners see DISCONNECTED
        // before a stop or a reconnect starts.
        connection.notifyConnectionState(status);
        if (ConnectionStatus.DISCONNECTED == status) {
            // A disconnect the app asked for ends the session with REQUEST. Any other disconnect
            // triggers a reconnect attempt.
            if (connection.isDisconnectRequested()) {
                connection.stopWithReason(CloseReason.REQUEST);
            } else {
                connection.reconnectAfterDisconnect();
            }
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent event) {
        // The protocol type is taken from the discovered services before the flow moves on, so it
        // is already set when the next step runs.
        connection.protocolType = DeviceCommandPolicy.getInstance().getProtocolType(event.getServiceUuids());
        connection.notifyConnectionState(ConnectionStatus.CONNECTED_SUCCESS);
        connection.handleFlow(connection.getNextStep());
    }

    @Override
    public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUuid, UUID characteristicUuid) {
        if (GattOperation.READ_DONE == operation) {
            // Only the two read steps advance on a completed read. A read that completes during
            // any other step does not move the flow.
            if (connection.currentStep == DfuStep.READ_DEVICE_INFO || connection.currentStep == DfuStep.READ_FEATURE_INFO) {
                connection.handleFlow(connection.getNextStep());
            }
        } else if (GattOperation.ENABLE_DONE == operation) {
            // This flag is set on every completed enable, whatever the step. SyncDataHandler
            // checks it before acting on an auth frame that arrives early.
            connection.characteristicsEnabled = true;
            if (connection.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                connection.handleFlow(connection.getNextStep());
            }
        }
    }

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        String id = AddressUtils.formatUuid(characteristicUuid);
        if (FEATURE_CHARACTERISTIC.equalsIgnoreCase(id) && value != null && value.length > 0) {
            // Only the first byte is kept, as an unsigned value from 0 to 255. An empty or null
            // value leaves featureInfo unchanged.
            connection.featureInfo = new FeatureInfo(value[0] & 0xFF);
        } else if (VOLTAGE_CHARACTERISTIC.equalsIgnoreCase(id) && value != null) {
            // The voltage bytes are posted to the connection's handler with arg1 set to 3, so they
            // are handled on that handler's thread rather than inside the GATT callback.
            Message msg = connection.handler.obtainMessage();
            msg.arg1 = 3;
            msg.obj = value;
            connection.handler.sendMessage(msg);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] value,
            PacketResponseType responseType) {
        // A write to the ACK characteristic is not a queued command, so the queue is left
        // untouched. The only thing such a write does is finish RECEIVE_AUTH.
        if (BleUuids.ACK_UUID.equals(characteristicUuid)) {
            if (connection.currentStep == DfuStep.RECEIVE_AUTH) {
                connection.handleFlow(connection.getNextStep());
            }
            return;
        }
        // poll removes the command that just finished, and peek starts the next one without
        // removing it. If the queue is now empty, sendCommand receives null.
        WriteRequest done = connection.commandQueue.poll();
        connection.sendCommand(connection.commandQueue.peek());
        // Only push commands report completion to the push listener, and they do so after the next
        // command has already been sent.
        if (done != null && PacketResponseType.RESPONSE_PUSH_COMMAND == done.getResponseType()) {
            connection.getPushListener().onPushCompleted(connection.getDeviceId(), done.getCommandType());
        }
        // Any completed queued write finishes these three steps, so while the flow is in them it
        // advances once per write.
        if (connection.currentStep == DfuStep.WRITE_AUTH_RESPONSE || connection.currentStep == DfuStep.WRITE_INIT_RESPONSE
                || connection.currentStep == DfuStep.START_MEASURE_DATA) {
            connection.handleFlow(connection.getNextStep());
        }
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // Every notification goes to the cipher codec, which decodes the frame and reports it to
        // SyncDataHandler.
        connection.packetBuilder.decode(characteristicUuid, value, null);
    }
}
