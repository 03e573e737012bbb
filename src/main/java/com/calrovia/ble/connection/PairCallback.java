/*
 * Turns GATT session events into steps of the pairing flow run by PairDeviceHandler, which it
 * holds as owner and whose package-private fields it reads and writes directly. Service discovery
 * picks the protocol and starts the step queue. Read, write and notify-enable completions then
 * advance the queue, and pushed notifications feed it the data the owner waits for. On a
 * disconnect it ends the session, retries the connection or reruns a final step, depending on the
 * owner's reconnect policy, status and current step.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.IntCodec;

import java.util.UUID;

class PairCallback extends ConnectCallback {
	/**
	 * The handler whose step queue every callback drives; it is set once in the constructor.
	 */
	final PairDeviceHandler owner;

	PairCallback(PairDeviceHandler handler) {
		owner = handler;
	}

	@Override
	public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUUID, UUID characteristicUUID) {
		// A finished read moves straight on. An enable completion only records that notifications
		// are on, and onNotifyDone decides whether pairing can continue.
		if (GattOperation.READ_DONE == operation) {
			owner.executeStep(owner.nextStep());
		} else if (GattOperation.ENABLE_DONE == operation) {
			// Must be set before onNotifyDone, which goes on only when both this flag and the
			// pushed password are present.
			owner.notifyEnabled = true;
			owner.onNotifyDone(operation);
		}
	}

	@Override
	public void onServicesDiscovered(ConnectEvent event) {
		// The first discovered service becomes the target of every later write. An empty UUID list
		// makes get(0) throw.
		owner.serviceUuid = event.getServiceUuids().get(0);
		owner.protocolType = DeviceCommandPolicy.getInstance().parseProtocolType(event.getServiceUuids());
		// With no protocol matched from the service list, pairing ends with CANCEL and the step
		// queue is never started.
		if (owner.protocolType != null) {
			owner.deviceInfo.setProtocolType(owner.protocolType.toString());
			owner.onConnectStateChanged(ConnectionStatus.CONNECTED_SUCCESS);
			DeviceLogger.log(this, "current discovered service-" + owner.serviceUuid + " ;protocol type-" + owner.protocolType, 3);
			owner.executeStep(owner.nextStep());
		} else {
			DeviceLogger.log(this, "Error,failed to get device protocol..." + event.getServiceUuids().toString(), 1);
			owner.endPairing(CloseReason.CANCEL);
		}
	}

	@Override
	public void onConnectStart(String address) {
		// The 70-second timeout is armed only on the first attempt, so reconnects do not extend
		// it. Removing it first keeps a single timeout pending.
		if (owner.handler != null && owner.reconnectCount == 0) {
			owner.handler.removeCallbacks(owner.timeoutRunnable);
			owner.handler.postDelayed(owner.timeoutRunnable, 70000L);
		}
	}

	@Override
	public void onConnectionStateChanged(String address, ConnectionStatus state) {
		owner.onConnectStateChanged(state);
		// If the owner reconnects on its own, the session is ended with REQUEST, so no close is
		// reported. Otherwise the connection is closed, and while still pairing, any step other
		// than the last two counts as an abnormal drop and triggers a retry. Either of the last
		// two steps is simply rerun.
		if (ConnectionStatus.DISCONNECTED == state) {
			if (owner.shouldReconnect()) {
				owner.endPairing(CloseReason.REQUEST);
				owner.releaseSession();
			} else if (owner.connection != null) {
				owner.closeConnection();
				if (ConnectStatus.PAIRING == owner.status) {
					if (DfuStep.PROCESSING_PAIRED_RESULTS != owner.step && DfuStep.WAITING_FOR_DISCONNECT != owner.step) {
						LogRecorder.getInstance().record(owner.address, LogMessageType.Abnormal_Disconnect, true, owner.describeStep(), null);
						owner.reconnect();
					} else
						owner.executeStep(owner.step);
				}
			}
		}
	}

	@Override
	public void onCharacteristicRead(UUID uuid1, UUID uuid2, byte[] data) {
		// Read data is passed on as raw data before the queue advances.
		owner.processData(uuid1, uuid2, data);
		owner.advance();
	}

	@Override
	public void onCharacteristicWrite(UUID serviceUUID, UUID characteristicUUID, byte[] data, PacketResponseType responseType) {
		owner.handleWriteResult();
	}

	@Override
	public void onCharacteristicChanged(UUID serviceUUID, UUID characteristicUUID, byte[] data) {
		// The first byte picks the handler, so data must hold at least one byte. Password and
		// random pushes are read from bytes 1–4 by the owner, and the 0xC2/0xC3 results need byte
		// 1.
		if (data[0] == ((byte) 0xA0)) {
			DeviceLogger.log(this, "receive push data(0xa0) password\u2014" + ByteUtils.formatBytes(data), 3);
			owner.savePassword(data);
		} else if (data[0] == ((byte) 0xA1)) {
			DeviceLogger.log(this, "receive push data(0xa1) random\u2014" + ByteUtils.formatBytes(data), 3);
			owner.savePairingRandom(data);
		} else if (data[0] == ((byte) 0x83)) {
			DeviceLogger.log(this, "receive push data(0x83) user list\u2014" + ByteUtils.formatBytes(data), 3);
			owner.onUserListData(data);
		} else if (data[0] == (byte) 0xC0) {
			DeviceLogger.log(this, "receive push data(0xc0) user info\u2014" + ByteUtils.formatBytes(data), 3);
			ProductUserInfo userInfo = IntCodec.parseUserInfo(data);
			if (owner.getDeviceCallback() != null) {
				owner.getDeviceCallback().onDeviceData(this.owner.deviceInfo, userInfo, CommandType2.A3_PRODUCT_USER_INFO);
			}
		} else if (data[0] == (byte) 0xC2) {
			// Both result pushes cancel the timeouts first. A byte 1 of 1 is reported as success
			// (1), and any other value as 0.
			owner.cancelTimeouts();
			if ((int) (data[1]) == 1) {
				owner.onClearUserRecordsResult(1);
			} else {
				owner.onClearUserRecordsResult(0);
			}
		} else if (data[0] == (byte) 0xC3) {
			owner.cancelTimeouts();
			if ((int) (data[1]) == 1) {
				owner.onUnitUpdateResult(1);
			} else {
				owner.onUnitUpdateResult(0);
			}
		}
	}
}
