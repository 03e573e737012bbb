/*
 * Turns one PairingSession's GATT events into step changes. Service discovery starts the first
 * step, and finished reads and indication enables advance it. A finished write either runs the
 * next step directly or, when that step waits for the device, arms the resend timer and lets
 * handleWriteComplete look for the answer. An unrequested disconnect during pairing posts the
 * session's reconnect task. Incoming notifications leave here for the cipher codec, whose frames
 * return through CipherCallbackHandler.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.FeatureInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.util.AddressUtils;

import java.util.UUID;

/**
 * GATT events of one PairingSession (A6 pairing). A finished write of a WRITE_ step moves to the
 * next step; a step that waits for the device's answer goes on when handleWriteComplete finds the
 * answer. Frames from the device go to the session's CipherCodec.
 */
class ConnectEventListenerImpl extends ConnectCallback {

    /** the feature characteristic read at READ_FEATURE_INFO */
    static final String FEATURE_CHARACTERISTIC = "A641";

    final PairingSession session;

    ConnectEventListenerImpl(PairingSession session) {
        this.session = session;
    }

    @Override
    public void onConnectionStateChanged(String mac, ConnectionStatus status) {
        session.handleConnectionState(status);
        // Only a disconnect the session did not request, while it is still PAIRING, schedules a
        // reconnect. Every other state change just updates the session.
        if (ConnectionStatus.DISCONNECTED == status && !session.isDisconnectRequested()
                && ConnectStatus.PAIRING == session.connectStatus) {
            session.handler.post(session.reconnectTask);
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent event) {
        // Discovery counts as the connection succeeding, and this is recorded before the first
        // step runs.
        session.handleConnectionState(ConnectionStatus.CONNECTED_SUCCESS);
        session.onDataReceived(session.nextStep());
    }

    @Override
    public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUuid, UUID characteristicUuid) {
        // A finished read advances whatever its success flag says; the value itself arrives
        // separately in onCharacteristicRead.
        if (GattOperation.READ_DONE == operation) {
            session.onDataReceived(session.nextStep());
        } else if (GattOperation.ENABLE_DONE == operation) {
            // indicateReady is set even outside the enable step, so a login frame arriving later
            // can still advance RECEIVE_AUTH in CipherCallbackHandler.
            session.indicateReady = true;
            if (session.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                session.onDataReceived(session.nextStep());
            }
        }
    }

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        if (FEATURE_CHARACTERISTIC.equalsIgnoreCase(AddressUtils.formatUuid(characteristicUuid)) && value != null
                && value.length > 0) {
            // Masking with 0xFF keeps the byte unsigned, so 0xFF gives 255, not -1. A null or
            // empty value leaves featureInfo unchanged.
            session.featureInfo = new FeatureInfo(value[0] & 0xFF);
        }
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] value,
            PacketResponseType responseType) {
        // The session learns of the write before the step is examined, and this happens for every
        // step.
        session.onWriteDone(characteristicUuid);
        switch (session.currentStep) {
            case WRITE_REGISTER:
            case WRITE_AUTH_RESPONSE:
            case WRITE_BIND_NOTICE:
            case WRITE_UNBIND_NOTICE:
            case WRITE_USER_INFO:
                DfuStep next = session.nextStep();
                // When the next step waits for a device answer, ResendTask is scheduled before
                // handleWriteComplete runs. A missing answer then repeats the write after
                // RESEND_DELAY, and CipherCallbackHandler cancels the timer once the answer
                // arrives.
                if (next == DfuStep.RECEIVE_REGISTER_RESULT || next == DfuStep.RECEIVE_BIND_RESULT
                        || next == DfuStep.RECEIVE_UNBIND_RESULT) {
                    session.handler.postDelayed(session.resendTask, PairingSession.RESEND_DELAY);
                    session.handleWriteComplete();
                } else {
                    session.onDataReceived(next);
                }
                break;
            default:
                // Writes made outside the listed WRITE_ steps go straight to handleWriteComplete
                // without advancing here.
                session.handleWriteComplete();
                break;
        }
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        // Every notification or indication, from any characteristic, is passed to the codec as
        // received.
        session.cipherCodec.decode(characteristicUuid, value, null);
    }
}
