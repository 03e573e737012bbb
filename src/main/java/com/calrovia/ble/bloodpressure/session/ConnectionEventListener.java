/*
 * Turns GATT connection callbacks into actions on one PedometerConnection by reading and updating
 * its shared fields: status, protocol, serviceUuid, currentStep and handler. The callbacks drive
 * the connection's step sequence through executeState(nextState()) or advanceState(). Service
 * discovery chooses the protocol, and each completed read or write moves to the next step.
 * Notifications are sorted by their first byte into XOR key storage, a user-info push, or
 * measurement data that is posted to the handler. A disconnect either closes the connection or
 * marks it FREE and schedules a timeout.
 */
package com.calrovia.ble.bloodpressure.session;

import android.os.Message;

import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.IntCodec;

import java.util.UUID;

/**
 * Every override acts on the single connection passed to the constructor.
 */
class ConnectionEventListener extends ConnectCallback {
	final PedometerConnection connection;

	@Override
	public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUuid,
			UUID characteristicUuid) {
		// Device info is reported only while the connection is SYNCING and a callback is
		// registered. The next step runs after any completed read, whichever case applies.
		if (GattOperation.READ_DONE == operation) {
			if (com.calrovia.ble.core.ConnectStatus.SYNCING == connection.status
					&& connection.getCallback() != null) {
				connection.getCallback().onReadDeviceInfoDone(connection.deviceInfo);
			}
			connection.executeState(connection.nextState());
		} else if (GattOperation.ENABLE_DONE == operation) {
			// The acknowledgement flag is set before the measure step is handled, so
			// handleMeasureState sees it as true.
			connection.awaitingAck = true;
			connection.handleMeasureState(operation);
		}
	}

	@Override
	public void onServicesDiscovered(ConnectEvent event) {
		// Takes the first discovered service. An empty UUID list makes get(0) throw
		// IndexOutOfBoundsException.
		connection.serviceUuid = event.getServiceUuids().get(0);
		connection.protocol = DeviceCommandPolicy.getInstance().getProtocolType(event.getServiceUuids());
		// A null protocol means the discovered services matched no known protocol type. The
		// connection is then closed with CANCEL and no step is run.
		if (connection.protocol != null) {
			connection.deviceInfo.setProtocolType(connection.protocol.toString());
			connection.updateConnectionStatus(com.calrovia.ble.bean.enums.ConnectionStatus.CONNECTED_SUCCESS);
			DeviceLogger.log(this, "current discovered service-" + connection.serviceUuid + " ;protocol type-"
					+ connection.protocol, 3);
			connection.executeState(connection.nextState());
		} else {
			DeviceLogger.log(this, "Error,failed to get device protocol..." + event.getServiceUuids().toString(), 1);
			connection.close(com.calrovia.ble.bean.enums.CloseReason.CANCEL);
		}
	}

	@Override
	public void onDeviceReady(String address) {
		connection.startSession();
	}

	@Override
	public void onConnectionStateChanged(String address,
			com.calrovia.ble.bean.enums.ConnectionStatus connectionStatus) {
		connection.updateConnectionStatus(connectionStatus);
		// With a pending request, the connection is closed and released. Otherwise, if a protocol
		// queue exists, the disconnect is recorded as abnormal and the tasks are cleared. A
		// disconnect matching neither case does nothing beyond the status update.
		if (com.calrovia.ble.bean.enums.ConnectionStatus.DISCONNECTED == connectionStatus) {
			if (connection.hasPendingRequest()) {
				connection.close(com.calrovia.ble.bean.enums.CloseReason.REQUEST);
				connection.release();
			} else if (connection.protocolQueue != null) {
				LogRecorder.getInstance().record(connection.deviceAddress,
						com.calrovia.ble.core.log.model.LogMessageType.Abnormal_Disconnect, true,
						connection.getRecordInfo(), null);
				connection.clearTasks();
				if (ProtocolType.A3_3 == connection.protocol
						&& connection.currentStep == DfuStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
					// Only for A3_3 during the start-measure step does the handler receive arg1 1
					// with obj true.
					Message message = connection.handler.obtainMessage();
					message.arg1 = 1;
					message.obj = Boolean.valueOf(true);
					connection.handler.sendMessage(message);
				}
				// A disconnect during result processing ends the session and reports the
				// interruption. Any other step leaves the connection FREE and runs timeoutTask
				// after 5000 ms.
				if (DfuStep.PROCESSING_UPLOADED_RESULTS == connection.currentStep) {
					connection.close(com.calrovia.ble.bean.enums.CloseReason.REQUEST);
					connection.release();
					connection.getCallback().onProcessingInterrupted(connection.deviceInfo, connection);
				} else {
					connection.status = com.calrovia.ble.core.ConnectStatus.FREE;
					(connection.handler).postDelayed(connection.timeoutTask, 5000L);
				}
			}
		}
	}

	@Override
	public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte data[]) {
		// The received bytes are handled before afterDataReceived runs, so that follow-up work
		// sees the processed data.
		connection.handleData(serviceUuid, characteristicUuid, data);
		connection.afterDataReceived();
	}

	@Override
	public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte data[],
			com.calrovia.ble.device.response.PacketResponseType responseType) {
		// Every completed write advances the step, whatever its data or response type.
		connection.advanceState();
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte data[]) {
		// Java bytes are signed, so -95 is 0xA1 and -64 is 0xC0, as the log text shows. An empty
		// array throws ArrayIndexOutOfBoundsException here.
		if (data[0] == -95) {
			DeviceLogger.log(this, (new StringBuilder())
					.append("receive push data(0xa1) random\u2014").append(ByteUtils.toHexString(data)).toString(), 3);
			connection.storeXorKey(data);
		} else if (data[0] == -64) {
			DeviceLogger.log(this, (new StringBuilder())
					.append("receive push data(0xc0) user info\u2014").append(ByteUtils.toHexString(data)).toString(),
					3);
			ProductUserInfo userInfo = IntCodec.parseUserInfo(data);
			if (connection.getCallback() != null) {
				connection.getCallback().onPushDataReceived(connection.deviceInfo, userInfo,
						CommandType2.A3_PRODUCT_USER_INFO);
			}
		} else {
			DeviceLogger.log(this, "measurement data is being uploaded.", 3);
			DeviceMessage deviceMessage = new DeviceMessage();
			deviceMessage.setCharacteristicUuid(characteristicUuid);
			deviceMessage.setData(data);
			// arg1 2 marks measurement data, while the disconnect path uses arg1 1. The handler
			// branches on this value.
			Message message = connection.handler.obtainMessage();
			message.arg1 = 2;
			message.obj = deviceMessage;
			connection.handler.sendMessage(message);
		}
	}

	ConnectionEventListener(PedometerConnection connection) {
		this.connection = connection;
	}
}
