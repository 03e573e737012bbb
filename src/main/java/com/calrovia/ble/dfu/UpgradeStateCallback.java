/*
 * Drives a firmware upgrade session by reacting to BLE callbacks and moving the shared
 * FirmwareUpgradeHandler through its DFU steps. Service discovery picks the protocol. An
 * UPGRADE-protocol device starts the step sequence at once, while any other device first gets a
 * queued command and has upgradeStarted set. Descriptor completions, write acknowledgements and
 * DFU-service notifications then call nextStep or handleWorkStep, and the handler's dfuStep and
 * flags carry the state between callbacks. Data-service traffic goes to the handler's connection
 * manager instead.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.device.response.PacketResponseType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class UpgradeStateCallback extends ConnectCallback {

	final FirmwareUpgradeHandler connection;

	UpgradeStateCallback(FirmwareUpgradeHandler connection) {
		this.connection = connection;
	}

	@Override
	public void onGattOperationDone(GattOperation operation, boolean isSuccess, UUID serviceUuid, UUID characteristicUuid) {

		// A DISABLE_DONE moves the sequence on only while upgradeStarted is set. Clearing the flag
		// first means a repeated disable completion does not skip a further step.
		if (GattOperation.DISABLE_DONE == operation && connection.upgradeStarted) {
			connection.upgradeStarted = false;
			DfuStep step = connection.nextStep();
			connection.handleWorkStep(step);
		} else if (GattOperation.ENABLE_DONE == operation) {
			connection.indicateEnabled = true;
			// Both branches leave SET_INDICATE_FOR_CHARACTERISTICS, but they differ after that. An
			// UPGRADE device runs the start-DFU command next, while any other device runs the
			// upgrade-mode write, and only once loginReceived is also true.
			if (connection.protocolType == ProtocolType.UPGRADE) {
				if (connection.indicateEnabled) {
					if (connection.dfuStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
						connection.dfuStep = connection.nextStep();
					}
					if (connection.dfuStep == DfuStep.WRITE_START_DFU_COMMAND) {
						connection.handleWorkStep(connection.dfuStep);
					}
				}
			} else {
				if (connection.indicateEnabled && connection.loginReceived) {
					if (connection.dfuStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
						connection.dfuStep = connection.nextStep();
					}
					if (connection.dfuStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
						connection.handleWorkStep(connection.dfuStep);
					}
				}
			}

		}

	}

	@Override
	public void onServicesDiscovered(ConnectEvent connectEvent) {
		String mac = AddressUtils.formatServices(connectEvent.getServices());

		// The protocol is read from the discovered services. If it is UNKNOWN, the session is
		// stopped with CANCEL and no step runs.
		connection.protocolType = DeviceCommandPolicy.getInstance().getProtocol(connectEvent.getServices());
		if (connection.protocolType == ProtocolType.UNKNOWN) {
			String str = "faield to parse device's proto from " + mac;
			connection.logMessage(connection.buildLog(connection.logTag, str, LogMessageType.Warning_Message, null, true));
			connection.stopWithReason(CloseReason.CANCEL);
		} else {
			String str = "device's protocol=" + connection.protocolType + "; services " + mac;
			connection.logMessage(connection.buildLog(connection.logTag, str, LogMessageType.Data_Parse, null, true));
			connection.updateConnectionStatus(ConnectionStatus.CONNECTED_SUCCESS);

			if (ProtocolType.UPGRADE == connection.protocolType) {
				connection.upgradeStarted = false;
				DfuStep step = connection.nextStep();
				connection.handleWorkStep(step);

			} else {
				// Setting upgradeStarted here lets the later DISABLE_DONE in onGattOperationDone
				// start the step sequence for non-UPGRADE devices.
				connection.upgradeStarted = true;
				List<String> allCommands = new ArrayList<String>();
				allCommands.add("FEC8");
				connection.enqueueCommands(allCommands, connection.connectionManager.getResponseType());
			}
		}

	}

	@Override
	public void onError(String message) {
	}

	@Override
	public void onConnectionStateChanged(String mac, ConnectionStatus connectionStatus) {
		connection.updateConnectionStatus(connectionStatus);
		// After a disconnect, a handler that should reconnect is stopped with REQUEST and
		// released. Otherwise, only an enabled handler gets handleDisconnect, and a disabled one
		// is left as it is.
		if (ConnectionStatus.DISCONNECTED == connectionStatus) {
			boolean needReconnect = connection.shouldReconnect();
			if (needReconnect) {
				connection.stopWithReason(CloseReason.REQUEST);
				connection.release();
			} else if (connection.isEnabled()) {
				connection.handleDisconnect();
			}
		}

	}

	@Override
	public void onCharacteristicRead(UUID gattServiceUuid, UUID gattCharacteristic, byte[] data) {

	}

	@Override
	public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] value, PacketResponseType responseType) {
		// Write results without both UUIDs are dropped, because neither service check below could
		// match them.
		if (serviceUUID == null || characteristicUUID == null)
			return;
		if (serviceUUID.equals(BleUuids.DATA_SERVICE_UUID)) {
			// handleNotify runs only when the handler can supply the characteristic.
			if (connection.getGattCharacteristic(false) != null) {
				connection.handleNotify();
			}

		} else if (serviceUUID.equals(BleUuids.DFU_SERVICE_UUID)) {
			connection.handleResponse(value, characteristicUUID);
		}

	}

	@Override
	public void onCharacteristicChanged(UUID serviceUUID, UUID characteristicUUID, byte[] value) {
		if (serviceUUID == null || characteristicUUID == null)
			return;
		if (serviceUUID.equals(BleUuids.DATA_SERVICE_UUID)) {
			connection.connectionManager.receiveData(characteristicUUID, value);
		} else if (serviceUUID.equals(BleUuids.DFU_SERVICE_UUID)) {
			DeviceLogger.log(this, "Receive Dfu command Data:" + ByteUtils.toHexString(value), 1);

			// the first byte tells the kind of DFU notification, the second the command it answers
			if (value[0] == (byte) 0x10)
			{
				// Answers to commands 1 and 4 move on to the next step. An answer to command 3
				// sets initPending, and reruns the step only if the current step is already
				// WRITE_VALIDATE_FIRMWARE_COMMAND; otherwise it waits for that step to be reached.
				if (value[1] == (byte) 1)
				{
					DfuStep step = connection.nextStep();
					connection.handleWorkStep(step);
				} else if (value[1] == (byte) 3)
				{
					connection.initPending = true;

					if (connection.dfuStep == DfuStep.WRITE_VALIDATE_FIRMWARE_COMMAND) {
						connection.handleWorkStep(connection.dfuStep);
					}
				} else if (value[1] == (byte) 4)
				{
					DfuStep step = connection.nextStep();

					connection.handleWorkStep(step);
				}
			} else if (value[0] == (byte) 0x11)
			{
				// A 0x11 notification resets framesSent to 0 and marks a retry. The file-data step
				// is rerun only if it is the current step and frames remain in frameList.
				connection.frameRetryPending = true;
				connection.framesSent = 0;
				if (connection.dfuStep == DfuStep.WRITE_FILE_DATA_TO_DEVICE && connection.frameList.size() > 0) {
					connection.handleWorkStep(connection.dfuStep);
				}
			}

		}

	}

}
