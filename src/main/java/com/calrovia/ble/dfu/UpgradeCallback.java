/*
 * Feeds GATT events from a FirmwareUpgrader connection into its DFU step machine. Service
 * discovery checks support, marks the protocol as UPGRADE and starts the steps, and enable and
 * disable completions advance setup. Writes on the protocol service pull the next queued task,
 * while writes on the DFU service go to handleResponse. DFU notifications set the upgrader's
 * readiness flags and resume the step waiting on them, with state shared by writing the upgrader's
 * fields directly.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;

import java.util.UUID;

class UpgradeCallback extends ConnectCallback
{
    final FirmwareUpgrader upgrader;
    
    UpgradeCallback(final FirmwareUpgrader upgrader) {
        super();
        this.upgrader = upgrader;
    }
    
    @Override
    public void onGattOperationDone(final GattOperation gattOperation, final boolean status, final UUID uuid, final UUID uuid2) {
        // Any completed disable moves to the next step.
        if (GattOperation.DISABLE_DONE == gattOperation) {
            this.upgrader.handleStep(this.upgrader.nextStep());
            return;
        }
        if (GattOperation.ENABLE_DONE == gattOperation) {
            this.upgrader.indicateEnabled = true;
            // UPGRADE needs only the enable; other protocol types also need loginReceived before
            // WRITE_UPGRADE_MODE_TO_DEVICE runs.
            if (this.upgrader.protocolType == ProtocolType.UPGRADE) {
                if (this.upgrader.indicateEnabled) {
                    // Advance past the enable step only if still on it, then run the start command
                    // only when it is now the current step.
                    if (this.upgrader.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                        this.upgrader.currentStep = this.upgrader.nextStep();
                    }
                    if (this.upgrader.currentStep == DfuStep.WRITE_START_DFU_COMMAND) {
                        this.upgrader.handleStep(this.upgrader.currentStep);
                    }
                }
            }
            else if (this.upgrader.indicateEnabled && this.upgrader.loginReceived) {
                if (this.upgrader.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    this.upgrader.currentStep = this.upgrader.nextStep();
                }
                if (this.upgrader.currentStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                    this.upgrader.handleStep(this.upgrader.currentStep);
                    return;
                }
            }
        }
    }
    
    @Override
    public void onServicesDiscovered(final ConnectEvent connectEvent) {
        // Cleared as soon as services are found, before the support check.
        this.upgrader.retryEnabled = false;
        final String services = AddressUtils.formatUuids(connectEvent.getServiceUuids());
        // Unsupported services end the upgrade with CANCEL before any step runs.
        if (!DeviceCommandPolicy.getInstance().isSupportedService(connectEvent.getServiceUuids())) {
            final String message = "failed to upgrade device,unsupported service=" + services;
            this.upgrader.printLog(this.upgrader.createActionLog(this.upgrader.deviceAddress, message, LogMessageType.Warning_Message, null, true));
            this.upgrader.finishUpgrade(CloseReason.CANCEL);
            return;
        }
        this.upgrader.protocolType = ProtocolType.UPGRADE;
        this.upgrader.updateConnectionStatus(ConnectionStatus.CONNECTED_SUCCESS);
        this.upgrader.handleStep(this.upgrader.nextStep());
    }
    
    @Override
    public void onConnectStart(final String s) {
    }
    
    @Override
    public void onConnectionStateChanged(final String s, final ConnectionStatus connectionStatus) {
        this.upgrader.updateConnectionStatus(connectionStatus);
        if (ConnectionStatus.DISCONNECTED == connectionStatus) {
            // A requested disconnect finishes with REQUEST and releases resources. An unrequested
            // one goes to onConnectionLost only while a protocol queue exists; otherwise it is
            // ignored.
            if (this.upgrader.isDisconnectRequested()) {
                this.upgrader.finishUpgrade(CloseReason.REQUEST);
                this.upgrader.releaseResources();
            }
            else if (this.upgrader.protocolQueue != null) {
                this.upgrader.onConnectionLost();
            }
        }
    }
    
    @Override
    public void onCharacteristicRead(final UUID uuid, final UUID uuid2, final byte[] array) {
    }
    
    @Override
    public void onCharacteristicWrite(final UUID uuid, final UUID uuid2, final byte[] array, final PacketResponseType packetResponseType) {
        if (uuid == null || uuid2 == null) {
            return;
        }
        if (uuid.equals(BleUuids.PROTOCOL_SERVICE)) {
            // peekTask(false) is checked first, so runNextTask is called only when a task is
            // queued.
            if (this.upgrader.peekTask(false) != null) {
                this.upgrader.runNextTask();
            }
        }
        else if (uuid.equals(BleUuids.DFU_SERVICE)) {
            // DFU-service write completions go to handleResponse with the written bytes and the
            // characteristic UUID.
            this.upgrader.handleResponse(array, uuid2);
        }
    }
    
    @Override
    public void onCharacteristicChanged(final UUID uuid, final UUID uuid2, final byte[] array) {
        if (uuid == null || uuid2 == null) {
            return;
        }
        if (uuid.equals(BleUuids.PROTOCOL_SERVICE)) {
            // Protocol-service data is parsed by the gatt operator, not here.
            this.upgrader.gattOperator.handleReceivedData(uuid2, array);
            return;
        }
        if (uuid.equals(BleUuids.DFU_SERVICE)) {
            DeviceLogger.log(this, "Receive Dfu command Data:" + ByteUtils.toHexString(array), 1);
            // With first byte 16: second byte 1 sets fileReady and resumes WRITE_INIT_DFU_COMMAND
            // if it is current; 3 sets initPending and resumes WRITE_VALIDATE_FIRMWARE_COMMAND; 4
            // advances to the next step; any other value is ignored. When the step does not match,
            // only the flag changes.
            if (array[0] == 16) {
                if (array[1] == 1) {
                    this.upgrader.fileReady = true;
                    if (this.upgrader.currentStep == DfuStep.WRITE_INIT_DFU_COMMAND) {
                        this.upgrader.handleStep(this.upgrader.currentStep);
                        return;
                    }
                }
                else {
                    if (array[1] == 3) {
                        this.upgrader.initPending = true;
                        if (this.upgrader.currentStep == DfuStep.WRITE_VALIDATE_FIRMWARE_COMMAND) {
                            this.upgrader.handleStep(this.upgrader.currentStep);
                        }
                        return;
                    }
                    if (array[1] == 4) {
                        this.upgrader.handleStep(this.upgrader.nextStep());
                        return;
                    }
                    return;
                }
            }
            else if (array[0] == 17) {
                // First byte 17 sets frameAckPending and restarts frameCounter at 0, then
                // continues WRITE_FILE_DATA_TO_DEVICE only while frameList still holds frames;
                // with an empty list the step is not re-run here.
                this.upgrader.frameAckPending = true;
                this.upgrader.frameCounter = 0;
                if (this.upgrader.currentStep == DfuStep.WRITE_FILE_DATA_TO_DEVICE && this.upgrader.frameList.size() > 0) {
                    this.upgrader.handleStep(this.upgrader.currentStep);
                }
            }
        }
    }
}
