/*
 * Turns GATT events for one DeviceSyncSession into steps of its connection workflow. It keeps no
 * state of its own and reads and writes the session's fields directly, such as currentStep,
 * syncScope, protocolType, packetBuilder and upgradeStatus. Service discovery resolves the
 * protocol, creates the packet builder, the step queue and the queue of characteristics to enable,
 * and then either runs the first step or subscribes. Completed reads, writes and enables move the
 * workflow on, with special handling for the auth steps. Notifications are routed by service UUID,
 * and read, write and change events are logged and dropped while an upgrade is in progress.
 */
package com.calrovia.ble.bloodpressure.session;

import android.os.Message;

import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.DisconnectPeriod;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.HeartRateSyncAction;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.dispatch.CallServiceChecker;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.message.CallMessageResponder;
import com.calrovia.ble.message.packet.MessagePacketParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

class GattCallbackHandler extends ConnectCallback {

	/**
	 * The session that every callback changes; ProtocolHandler holds the same kind of reference,
	 * so both handlers share its step and flag fields.
	 */
	final DeviceSyncSession connection;

	GattCallbackHandler(DeviceSyncSession connection) {
		this.connection = connection;
	}

	@Override
	public void onGattOperationDone(GattOperation operation, boolean status, UUID serviceID, UUID characteristID) {

		if (GattOperation.DISABLE_DONE == operation) {
			connection.handleCharacteristicCallback(operation, serviceID, characteristID);
			return;
		}
		if (GattOperation.ENABLE_DONE == operation) {
			connection.handleCharacteristicWriteComplete(operation, serviceID, characteristID);
			return;
		}
		if (GattOperation.READ_DONE == operation) {
			connection.advanceStep();
			return;
		}
		// The null check comes before equals so that a missing service ID is skipped rather than
		// thrown on; indicateEnabled is one of the two flags ProtocolHandler's login handling
		// needs before it leaves SET_INDICATE_FOR_CHARACTERISTICS.
		if (GattOperation.ENABLE_CHARACTERISTIC == operation && serviceID != null && serviceID.equals(BleUuids.CALL_MESSAGE_SERVICE)) {
			connection.indicateEnabled = true;
			// With no login packet yet and a call-service-only scope, enabling the characteristic
			// itself completes the connection and parks the workflow at WAITING_TO_RECEIVE_DATA;
			// in every other case only the heart-rate listener, if one is set, hears about
			// availability.
			if (!connection.authReceived && connection.syncScope == SyncScope.CALL_SERVICE) {
				connection.onConnectStateChanged(ConnectionStatus.CONNECTED_SUCCESS);
				connection.currentStep = DfuStep.WAITING_TO_RECEIVE_DATA;
			} else {
				// 告诉用户设备已准备好
				if (connection.getHeartRateCallback() != null) {
					connection.getHeartRateCallback().onAvailabilityChanged(connection.address, Availability.AVAILABLE);
				}
			}
		}

	}

	@Override
	public void onServicesDiscovered(ConnectEvent connectState) {
		connection.protocolType = DeviceCommandPolicy.getInstance().resolveProtocol(connectState.getServices());
		// An unresolved protocol is logged with the services, or "null", and the session is closed
		// with CANCEL before any builder or queue is created.
		if (connection.protocolType == ProtocolType.UNKNOWN) {
			String log="failed to parse device protocol,service="+(connectState.getServices()==null?"null":connectState.getServices().toString());
			connection.handleMessage(connection.createLogMessage(connection.address, log, LogMessageType.Warning_Message, null, true));
			connection.resetConnectionState(CloseReason.CANCEL);
			return;
		}
		connection.deviceInfo.setProtocolType(connection.protocolType.toString());

		// onCharacteristicChanged and ProtocolHandler call packetBuilder directly, so it is
		// created here, before any characteristic is enabled.
		connection.packetBuilder = DeviceManager.getInstance().createUpgrader(connection.deviceInfo, connection.transportCallback);

		// reset the protocol process queue
		if (ProtocolType.A5 == connection.protocolType) {
			// An A5 device reached through either WeChat pedometer protocol has its sync scope
			// widened to ALL; every non-A5 protocol gets the WECHAT_PEDOMETER step queue, whatever
			// connectProtocol is.
			if (ProtocolType.WECHAT_CALL_PEDOMETER == connection.connectProtocol
					|| ProtocolType.WECHAT_PEDOMETER == connection.connectProtocol) {
				connection.syncScope = SyncScope.ALL;
				DeviceLogger.log(this, "Warning,reset enable gatt service type  >>>>" + connection.syncScope, 3);
			}
			connection.protocolQueue = ProtocolStacks.getQueueForConnectedDevice(ProtocolType.A5);
			DeviceLogger.log(this, "Warning,reset the protocol process queue  >>>>", 3);
		} else {
			connection.protocolQueue = ProtocolStacks.getQueueForConnectedDevice(ProtocolType.WECHAT_PEDOMETER);
			DeviceLogger.log(this, "Warning,reset the protocol process queue  >>>>", 3);
		}
		// The characteristics to enable are kept in enableTasks and logged together with the
		// protocol and scope.
		Queue characterValues = AddressUtils.buildCharacteristicQueue(connectState.getServices(), connection.protocolType);
		connection.enableTasks = characterValues;
		String log = "protocol=" + connection.protocolType + "; characteristics{" + AddressUtils.formatQueue(characterValues) + "}; type="
				+ connection.syncScope;
		connection.handleMessage(connection.createLogMessage(connection.address, log, LogMessageType.Data_Parse, null, true));

		// For an address registered with CallServiceChecker, the first step is taken from the
		// queue and run now; otherwise the session subscribes using the two fixed identifiers and
		// the same characteristic queue.
		if (CallServiceChecker.getInstance().isRegistered(connection.address)) {
			DfuStep step = connection.nextStep();
			connection.handleWorkflowStep(step);
		}else{
			List<String> optionals=new ArrayList<>();
			optionals.add("A501");
			optionals.add("FEC8");
			connection.subscribeCharacteristics(optionals,characterValues);
		}
	}

	@Override
	public void onDeviceReady(String address) {
		connection.startProtocol();
	}

	@Override
	public void onConnectionStateChanged(String mac, ConnectionStatus newState) {
		// The new state is forwarded first, and every disconnect then triggers retryConnection;
		// the reconnect count is reset only once the disconnect period has reached PERIOD_MAX.
		connection.onConnectStateChanged(newState);
		if (ConnectionStatus.DISCONNECTED == newState) {
			if (connection.getDisconnectPeriod() == DisconnectPeriod.PERIOD_MAX) {
				connection.resetReconnectCount();
			}
			connection.retryConnection();
		}
	}

	@Override
	public void onCharacteristicRead(UUID serviceId, UUID characterId, byte[] dataValue) {
		if (UpgradeState.UPGRADING == connection.upgradeStatus) {
			String log="undefine characteristic read event,status error >> "+connection.upgradeStatus;
			connection.handleMessage(connection.createUpgradeLogMessage(connection.address, log, LogMessageType.Upgrade_Message, null, true));
			return;
		}
		// Call-message reads are posted to the session handler as arg1 3 with the raw bytes; the
		// step advances after every read that gets past the upgrade guard, whatever its service.
		if (BleUuids.CALL_MESSAGE_SERVICE.equals(serviceId)) {
			Message msg = connection.handler.obtainMessage();
			msg.arg1 = 3;
			msg.obj = dataValue;
			connection.handler.sendMessage(msg);
		}
		connection.advanceStep();
	}

	@Override
	public void onCharacteristicWrite(UUID serviceId, UUID characterId, byte[] dataPacket, PacketResponseType receiveDataType) {

		// Push responses are dispatched before the upgrade guard, so they are forwarded even
		// during an upgrade.
		if (PacketResponseType.RESPONSE_PUSH_COMMAND == receiveDataType) {
			connection.getPushDispatcher().handlePushResponse(connection.address, dataPacket, serviceId, characterId, connection.sequence);
		}

		if (UpgradeState.UPGRADING == connection.upgradeStatus) {
			String log="undefine characteristic write event,status error >> "+connection.upgradeStatus;
			connection.handleMessage(connection.createUpgradeLogMessage(connection.address, log, LogMessageType.Upgrade_Message, null, true));
			return;
		}

		// serviceId must not be null here. The completed write of the A5 auth response marks the
		// connection successful and runs the next step; any other A5 write just advances.
		if (serviceId.equals(BleUuids.A5_SERVICE)) {
			if (connection.currentStep == DfuStep.WRITE_AUTH_RESPONSE) {
				connection.onConnectStateChanged(ConnectionStatus.CONNECTED_SUCCESS);
				DfuStep step = connection.nextStep();
				connection.handleWorkflowStep(step);
			} else {
				connection.advanceStep();
			}
		} else if (serviceId.equals(BleUuids.WECHAT_SERVICE)) {
			if (connection.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
				// If the pending task is itself the WeChat auth response, the step advances.
				// Otherwise the next step is only stored, and it is run now only when
				// initConfirmed is set and that step is WRITE_INIT_RESPONSE_FOR_WECHAT.
				BleTask pending = connection.getPendingTask(false);
				if (pending != null && pending.getPacket() != null
						&& PacketResponseType.RESPONSE_WECHAT_AUTH == pending.getPacket().getResponseType()) {
					connection.advanceStep();
				} else {
					connection.currentStep = connection.nextStep();
					if (connection.initConfirmed && connection.currentStep == DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
						connection.handleWorkflowStep(connection.currentStep);
					}
				}
			} else {
				connection.advanceStep();
			}
		} else if (serviceId.equals(BleUuids.CALL_MESSAGE_SERVICE)) {
			// A completed write on the call-message service advances the step; writes on any other
			// service change nothing.
			connection.advanceStep();
		}
	}

	@Override
	public void onCharacteristicChanged(UUID serviceId, UUID characterId, byte[] dataPacket) {
		if (UpgradeState.UPGRADING == connection.upgradeStatus) {
			String log="undefine characteristic change event,status error >> "+connection.upgradeStatus;
			connection.handleMessage(connection.createUpgradeLogMessage(connection.address, log, LogMessageType.Upgrade_Message, null, true));
			return;
		}
		if (serviceId.equals(BleUuids.A5_SERVICE)) {
			// A5 notifications pass the "AA01" tag to the packet builder, while WeChat
			// notifications pass null; the decoded packets come back through ProtocolHandler.
			connection.packetBuilder.handleNotification(characterId, dataPacket, "AA01");
		} else if (serviceId.equals(BleUuids.HEART_RATE_SERVICE)) {
			// Heart-rate bytes are decoded and delivered only while heartRateSyncAction is START;
			// otherwise the data is dropped and a Program_Exception log is raised.
			if (HeartRateSyncAction.START != connection.heartRateSyncAction) {
				connection.handleMessage(connection.createLogMessage(connection.address,
						"failed to callback realtime heart rate data...", LogMessageType.Program_Exception, null, true));
			} else {
				connection.getHeartRateCallback().onHeartRateData(connection.deviceInfo, ByteUtils.decode(dataPacket), serviceId, characterId);
			}
		} else if (serviceId.equals(BleUuids.WECHAT_SERVICE)) {
			connection.packetBuilder.handleNotification(characterId, dataPacket, null);
		} else if (serviceId.equals(BleUuids.CALL_MESSAGE_SERVICE)) {
			// The byte at index 2, masked to 0..255, selects the handling; any value other than
			// the three tested is ignored.
			if ((dataPacket[2] & 0xFF) == 0xa0) {
				connection.handleMessage(connection.createLogMessage(connection.address, "request hang up now....",
						LogMessageType.Warning_Message, null, true));
				// The reply is built from the incoming packet and the context, then sent as a
				// call-message response.
				byte[] response = CommandBuilder.handlePhoneCommand(dataPacket, connection.context);
				connection.sendPacket(response, true, CommandType2.PACKET_RESPONSE_COMMAND, PacketResponseType.RESPONSE_CALL_MESSAGE);
			} else if ((dataPacket[2] & 0xFF) == 0x4) {
				connection.getPushDispatcher().dispatchMessage(connection.address, MessagePacketParser.parse(dataPacket));
			} else if ((dataPacket[2] & 0xFF) == 0xA1) {
				// One incoming packet can yield several responses, and they are sent in array
				// order.
				byte[][] response = CallMessageResponder.getInstance().buildResponses(dataPacket);
				for (int index = 0; index < response.length; index++) {
					connection.sendPacket(response[index], true, CommandType2.PACKET_RESPONSE_COMMAND,
							PacketResponseType.RESPONSE_CALL_MESSAGE);
				}
			}
		}
	}

}
