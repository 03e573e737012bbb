/*
 * Receives the worker's GATT events and drives its stages. It writes the first command once
 * services are discovered, advances the stage when indications are enabled and when writes
 * complete, feeds notifications to the packet parser, and decides whether a dropped link closes or
 * reconnects. It reads and sets the worker's package-private state directly, including
 * currentStep, indicateEnabled and initDataReceived.
 */
package com.calrovia.ble.bloodpressure.session;

import android.os.Message;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class WechatWorkerListener extends ConnectCallback {
	final WechatWeightScaleWorker owner;
	WechatWorkerListener(WechatWeightScaleWorker owner){
		this.owner = owner;
	}
	@Override
	public void onGattOperationDone(GattOperation operation, boolean success, UUID service, UUID characteristic) {
		// DISABLE_DONE always moves on to the following step. ENABLE_DONE marks indications on,
		// and it advances from SET_INDICATE_FOR_CHARACTERISTICS only if the 10001 reply is already
		// confirmed; otherwise parseResponse advances once it is.
		if (GattOperation.DISABLE_DONE == operation) {
			DfuStep step = owner.nextStep();
			owner.dispatchWorkflow(step);
		} else if (GattOperation.ENABLE_DONE == operation) {
			owner.indicateEnabled = true;
			if (owner.responseConfirmed && owner.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
				owner.currentStep = owner.nextStep();
				if (owner.currentStep == DfuStep.WRITE_AUTH_RESPONSE || owner.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					owner.dispatchWorkflow(owner.currentStep);
				}
			}
		}
	}

	@Override
	public void onServicesDiscovered(ConnectEvent event) {
		owner.deviceType = ProtocolType.WECHAT_WEIGHT_SCALE;
		List<String> response = new ArrayList<String>();
		// Only the literal FEC8 is written, using the parser's response type, so connect must have
		// built packetHandler first.
		response.add("FEC8");
		owner.sendResponses(response, owner.packetHandler.getResponseType());
	}

	@Override
	public void onDisconnectRequested(String reason) {
		owner.disconnect();
	}

	@Override
	public void onConnectionStateChanged(String address, ConnectionStatus newStatus) {
		owner.onConnectionStateChanged(newStatus);
		// A requested disconnect closes without handleClose. Otherwise, when shouldReconnect(3, 2)
		// refuses, the device is handed back. When it allows a retry and a protocol queue exists,
		// the link is closed, the drop is logged, the status is set to FREE and reconnectTask is
		// scheduled after 5000 ms.
		if (ConnectionStatus.DISCONNECTED == newStatus) {
			if (owner.isDisconnectRequested()) {
				owner.applyStateRequest(CloseReason.REQUEST);
				owner.resetWorkState();
			} else {
				boolean isContinue = owner.shouldReconnect(3, 2);
				if (!isContinue) {
					String msg = "resume scan device[" + owner.macAddress + "] ;lastCacheTime:" + owner.getLastCacheTime();
					BleLogger.Record message = owner.obtainCancelMessage(owner.macAddress, msg, LogMessageType.Cancel_Reconnect, null, true);
					owner.handleMessage(message);
					owner.applyStateRequest(CloseReason.REQUEST);
					owner.resetWorkState();
					owner.getDeviceCallback().onDeviceResult(owner.targetDevice,owner);
					return;
				}
				if (owner.protocolQueue != null) {
					owner.closeConnection();
					LogRecorder.getInstance().record(owner.macAddress, LogMessageType.Abnormal_Disconnect, true, owner.describeWorkingFlow(), null);
					owner.connectStatus = ConnectStatus.FREE;
					owner.workHandler.postDelayed(owner.reconnectTask, 5000);
				}
			}
		}
	}

	@Override
	public void onCharacteristicRead(UUID service, UUID characteristic, byte[] value) {
		// Only reads from the device information service are forwarded, and each is followed by
		// the next queued task.
		if (BleUuids.DEVICE_INFO_SERVICE.equals(service)) {
			owner.handleCharacteristicData(service, characteristic, value);
			owner.runNextTask();
		}
	}

	@Override
	public void onCharacteristicWrite(UUID service, UUID characteristic, byte[] value, PacketResponseType packetType) {
		if (service.equals(BleUuids.WECHAT_SERVICE)) {
			// In WRITE_AUTH_RESPONSE_FOR_WECHAT, each completed write runs the next queued command
			// until none is left. The stage then advances, and the init stage is dispatched only
			// if the 10003 frame has already been answered. In other stages a write just runs the
			// next task.
			if (owner.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
				if (owner.getNextCommand(false) != null) {
					owner.runNextTask();
				} else {
					owner.currentStep = owner.nextStep();
					if (owner.initDataReceived  && owner.currentStep == DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
						owner.dispatchWorkflow(owner.currentStep);
					}
				}
			} else {
				 owner.runNextTask();
			}

		}
	}

	@Override
	public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] value) {
		// Notifications from other services are ignored.
		if (service.equals(BleUuids.WECHAT_SERVICE))
			owner.packetHandler.parse(characteristic, value);
	}

}
