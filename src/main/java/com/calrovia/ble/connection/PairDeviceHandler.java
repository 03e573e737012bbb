/*
 * Runs pairing for one device as a queue of DfuStep values. executeStep performs the current step,
 * usually a packet write, and the completion callbacks from PairCallback decide when nextStep is
 * taken and run. Some steps wait for two events arriving in either order. After notifications are
 * enabled, the flow needs both the pushed password and the enable completion; after the
 * broadcast-id write, it needs both that write and the pushed random number. The bind-user step
 * waits until the app calls bindUser. Results go to the DeviceCallback and return status to FREE,
 * and connect starts only from FREE, calling reset first.
 */
package com.calrovia.ble.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.DeviceUser;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.PressureUnit;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.IntCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class PairDeviceHandler extends BaseBleSession {
	// Given to startConnect on every connect so that session events come back to this handler.
	private ConnectCallback callback = new PairCallback(this);
	// Set from the first discovered service; writeData sends every packet to this service.
	UUID serviceUuid;
	ProtocolType protocolType;
	// Raised by reconnectDevice and zeroed by endPairing. The value 0 arms the pairing timeout,
	// and 5 makes reconnect give up.
	int reconnectCount;
	private boolean passwordReceived = false;
	// Both buffers are allocated with 4 bytes by reset and filled from bytes 1–4 of the pushed
	// packets.
	private byte[] password = null;
	private byte[] randomNumber = null;
	// Collects users from 0x83 pushes until the expected count is reached or the 2-second pause
	// runs out.
	List userList;
	private boolean broadcastIdSent;
	private boolean randomReceived;
	private int unbindNumber;
	private int userNumber;
	private String userName;
	private boolean passwordPending;
	// set when notifications are on (ENABLE_DONE); with the password it lets pairing go on
	boolean notifyEnabled;
	// Posted for 70 seconds by PairCallback when the first connection starts, and removed by
	// cancelTimeouts.
	Runnable timeoutRunnable = new BluetoothCheckCancelTask(this);

	// Reposted 2 seconds after each user packet while the device reports a user count of 0.
	private Runnable userListRunnable = new UserListCallbackTask(this);

	public PairDeviceHandler(String address, LsDeviceInfo deviceInfo, Context context) {
		super(address);
		super.init(address, deviceInfo, context);
		this.reconnectCount = 0;
		this.pendingPacket = null;
		this.currentTask = null;
	}

	// Clears per-attempt pairing state. connect calls it before every connection, including
	// reconnects, so leftovers from an earlier attempt cannot satisfy a wait.
	private void reset() {
		this.notifyEnabled = false;
		this.notifyEnabled = false;
		this.passwordReceived = false;
		this.password = new byte[4];
		this.randomNumber = new byte[4];
		this.userList = new ArrayList();
		this.userNumber = 0;
		this.unbindNumber = -1;
		this.randomReceived = false;
		this.broadcastIdSent = false;
	}

	// Removes both the pairing timeout and any pending reconnect. It does nothing when no handler
	// exists.
	final void cancelTimeouts() {
		if (this.handler != null) {
			this.handler.removeCallbacks(this.timeoutRunnable);
			this.handler.removeCallbacks(this.reconnectRunnable);
		}
	}

	final void reconnect() {
		// retry up to five times, one second apart
		if (this.reconnectCount < 5) {
			handleMessage(createLogEntry("reconnect device with count=" + this.reconnectCount, 1));
			this.handler.postDelayed(reconnectRunnable, 1000L);
		} else {
			handleMessage(createLogEntry("failed to reconnect device with count=" + this.reconnectCount, 1));
			endPairing(CloseReason.CANCEL);
			status = ConnectStatus.FREE;
			if (this.getDeviceCallback() != null)
				this.getDeviceCallback().onProtocolEvent(getAddress(), ConnectionStatus.DISCONNECTED, this);
		}
	}

	// Reports the cached configuration that was just written. Type "04" reports the pedometer user
	// info, and "01"/"02" report the product user info plus vibration/voice. Any other type
	// reports nothing. getDeviceType must not be null.
	private void sendUserInfo() {
		DeviceCallback callback = this.getDeviceCallback();
		if (callback != null) {
			String protocl = deviceInfo.getDeviceType();
			if (protocl.equals("04")) {
				PedometerUserInfo userInfo = PedometerCache.getInstance().getPedometerUserInfo(deviceInfo.getMacAddress());
				if (userInfo != null)
					callback.onDeviceConfig(deviceInfo, userInfo.getConfigData(), UserInfo.PEDOMETER_USER_INFO);

			} else if (protocl.equals("02") || protocl.equals("01")) {
				ProductUserInfo userInfo = PedometerCache.getInstance().getProductUserInfo(deviceInfo.getMacAddress());
				if (userInfo != null)
					callback.onDeviceConfig(deviceInfo, userInfo.getConfigData(), UserInfo.WEIGHT_USER_INFO);
				if (PedometerCache.getInstance().getVibrationVoice(deviceInfo.getMacAddress()) != null)
					this.getDeviceCallback().onDeviceConfig(deviceInfo, PedometerCache.getInstance().getVibrationVoice(deviceInfo.getMacAddress()).getConfigData(), UserInfo.VIBRATION_VOICE);
			}
		}
	}

	// Called on each write completion. Per step, it runs the next step at once, only moves the
	// step pointer and waits for the device, or waits for a second event.
	final void handleWriteResult() {
		if (super.step == DfuStep.WRITE_BROADCAST_ID) {
			// Whichever of this write and the random push comes second advances the flow;
			// savePairingRandom makes the same check.
			this.broadcastIdSent = true;
			if (this.randomReceived && this.broadcastIdSent) {
				this.executeStep(this.nextStep());
			}
		} else if (super.step == DfuStep.WRITE_XOR_RESULTS) {
			// The step after the XOR write picks the branch. The bind-user step is parked for the
			// app's bindUser call, and any other step is executed at once. The log shows
			// characters 4–7 of the service UUID string.
			DfuStep tempStep = this.nextStep();
			if (tempStep == DfuStep.WRITE_BIND_USER_NUMBER) {
				DeviceLogger.log(PairDeviceHandler.this, "Pro(A3)-Pair,service uuid-" + this.serviceUuid.toString().substring(4, 8), 3);
				super.step = tempStep;
				// the app confirms the pairing with the user number (CMD_PAIRED_CONFIRM)
				if (this.getDeviceCallback() != null)
					this.getDeviceCallback().send(this.deviceInfo.getMacAddress());
			} else {
				DeviceLogger.log(PairDeviceHandler.this, "Pro(A2)-Pair,service uuid-" + this.serviceUuid.toString().substring(4, 8), 3);
				this.executeStep(tempStep);
			}
		} else if (super.step == DfuStep.WRITE_USER_INFO) {
			sendUserInfo();
			this.executeStep(this.nextStep());
		} else if (step == DfuStep.WRITE_VIBRATION_VOICE) {
			sendUserInfo();
			this.executeStep(this.nextStep());
		} else if (super.step == DfuStep.WRITE_ALARM_CLOCK) {
			AlarmItem alarmClockGroupData = PedometerCache.getInstance().getAlarmClock(deviceInfo, ConnectStatus.PAIRING);

			DeviceCallback callback = this.getDeviceCallback();
			if (callback != null && alarmClockGroupData != null)
				callback.onDeviceConfig(deviceInfo, alarmClockGroupData.getConfigData(), UserInfo.PEDOMETER_ALARM_CLOCK);

			this.executeStep(this.nextStep());
		} else if (super.step == DfuStep.WRITE_UTC_TIME) {
			// For the blood-pressure start protocol, the next step is only recorded and the
			// device's own activity continues the flow.
			if (this.deviceInfo.getProtocolType().equals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
				super.step = this.nextStep();
			} else {
				this.executeStep(this.nextStep());
			}
		} else if (super.step == DfuStep.WRITE_DISCONNECT) {
			// Timeouts are cancelled so the expected disconnect is not treated as a timeout.
			// PairCallback reruns the recorded step on disconnect if it is
			// PROCESSING_PAIRED_RESULTS or WAITING_FOR_DISCONNECT.
			cancelTimeouts();
			super.step = this.nextStep();
		} else if (super.step == DfuStep.WRITE_DELETE_USER_RECORD) {
			// The outcome of these two writes arrives as a 0xC2 or 0xC3 push, so only the step
			// pointer moves here.
			super.step = this.nextStep();
		} else if (super.step == DfuStep.WRITE_DEVICE_UNIT) {
			super.step = this.nextStep();
		} else {
			this.executeStep(this.nextStep());
		}
	}

	// Any result above 0 counts as success. Either way the request status goes to the callback and
	// the session becomes FREE.
	void onClearUserRecordsResult(int result) {
		String message = "call back clear user records results >> failure";
		boolean succesed = false;
		if (result > 0) {
			message = "call back clear user records results  >> success";
			succesed = true;
		}
		this.handleMessage(this.createEventMessage(this.address, message, LogMessageType.Pair_Results, null, succesed));
		DeviceCallback back = this.getDeviceCallback();
		if (back != null) {
			back.onRequestStatus(this.address, ConfigInfo.CLEAR_USER_RECORDS, result);
		}
		status = ConnectStatus.FREE;
	}

	// Steps with nothing to send recurse to nextStep straight away. Write steps call writeData,
	// and their completion comes back through handleWriteResult. An unknown step cancels pairing.
	void executeStep(DfuStep dfuStep) {

		switch (dfuStep) {
		case READ_DEVICE_INFO:
			// Loaded device info finishes this step through finishDeviceInfo. If it is not loaded,
			// the step is skipped.
			if (this.isDeviceInfoLoaded()) {
				super.finishDeviceInfo((List) null);
			} else {
				this.executeStep(this.nextStep());
			}
			break;
		case RECEIVE_PASSWORD:
			this.passwordPending = false;
			// The 4 password bytes are stored as a hex string, which the XOR step later reads
			// back.
			this.deviceInfo.setPassword(ByteUtils.toHexString(this.password));
			this.executeStep(this.nextStep());
			break;
		case WRITE_BROADCAST_ID:
			byte[] broadcastData = null;
			// An existing broadcast ID is reused. Otherwise a random key packet is built and its
			// bytes 1–4 are saved as the new ID, so later sync writes send the same value.
			if (this.deviceInfo.getBroadcastID() != null && this.deviceInfo.getBroadcastID().length() > 0) {
				broadcastData = CommandBuilder.buildHexCodePacket(this.deviceInfo.getBroadcastID());
			} else {
				broadcastData = CommandBuilder.buildRandomKeyPacket();
				byte[] keyCode = new byte[] { broadcastData[1], broadcastData[2], broadcastData[3], broadcastData[4] };
				this.deviceInfo.setBroadcastID(ByteUtils.toHexString(keyCode));
			}
			this.writeData(broadcastData);
			break;
		case RECEIVE_RANDOM_NUMBER:
			this.executeStep(this.nextStep());
			break;
		case WRITE_XOR_RESULTS:
			// Needs both the stored password and the random number. If either is missing, pairing
			// is cancelled instead of writing.
			if (this.deviceInfo.getPassword() != null && randomNumber != null) {
				byte[] signedData = CommandBuilder.buildSignedPacket(this.deviceInfo.getPassword(), randomNumber);
				this.writeData(signedData);
			} else {
				endPairing(CloseReason.CANCEL);
			}
			break;
		case SET_NOTIFY_FOR_CHARACTERISTICS:
			// Cleared so that only the completion of this enable request can satisfy the
			// password-and-enable pair.
			this.notifyEnabled = false;
			super.writeCharacteristic(null, this.deviceProfile.getCharacteristics());
			break;
		case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
			this.notifyEnabled = false;
			super.writeCharacteristic(null, this.deviceProfile.getCharacteristics());
			break;
		case WRITE_BIND_USER_NUMBER:
			// userNumber and userName come from bindUser, which validated them first.
			byte[] targetData = CommandBuilder.buildStringPacket(userNumber, this.userName);
			this.writeData(targetData);
			break;
		case WRITE_START_MEASURE_COMMAND_TO_DEVICE:
			this.executeStep(this.nextStep());
			break;
		case WRITE_UNBIND_USER_NUMBER:
			byte[] numberData = CommandBuilder.buildIndexPacket(unbindNumber);
			this.writeData(numberData);
			break;
		case WRITE_USER_INFO:
			byte[] packet = this.currentTask.build();
			// While pairing, byte 2 of the user-info packet is replaced with the bound user
			// number. The packet must be longer than 3 bytes and the number nonzero; for example,
			// user 3 puts 0x03 in byte 2.
			if (ConnectStatus.PAIRING == status && packet != null && packet.length > 3 && this.userNumber != 0) {
				packet[2] = (byte) userNumber;
			}
			this.writeData(packet);
			break;
		case WRITE_ALARM_CLOCK:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_VIBRATION_VOICE:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_USER_MESSAGE_TO_PEDOMETER:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_CURRENT_STATE_TO_PEDOMETER:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_TARGET_STATE_TO_PEDOMETER:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_UNIT_CONVERSION_TO_PEDOMETER:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_PEDOMETER_USER_INFO_DONE:
			sendUserInfo();
			executeStep(nextStep());
			break;
		case WRITE_UTC_TIME:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_DISCONNECT:
			this.writeData(this.currentTask.build());
			break;
		case WAITING_TO_RECEIVE_DATA:
			DeviceLogger.log(this, "waiting to receive the measure data ...", 2);
			break;
		case WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_BROADCAST_ID_ON_SYNC:

			byte[] syncData = null;
			if (deviceInfo.getBroadcastID() != null && deviceInfo.getBroadcastID().length() > 0) {
				syncData = CommandBuilder.buildHexCodePacket(deviceInfo.getBroadcastID());
			}
			this.writeData(syncData);
			break;
		case PROCESSING_PAIRED_RESULTS: {
			DeviceLogger.log(PairDeviceHandler.this, "Done!the pairing is successful.", 1);
			// Records the address and bound user number on the device info before reporting
			// success (0).
			this.deviceInfo.setMacAddress(this.address);
			this.deviceInfo.setUserNumber(this.userNumber);
			this.onPairResult(this.deviceInfo, 0);
			break;
		}
		case WRITE_DELETE_USER_RECORD:
			this.writeData(this.currentTask.build());
			break;
		case WRITE_DEVICE_UNIT:
			// The unit defaults to MMHG and becomes KPA only on a case-insensitive match with the
			// configured unit.
			PressureUnit unit = PressureUnit.MMHG;
			if (PressureUnit.KPA.toString().equalsIgnoreCase(deviceInfo.getDeviceUnit())) {
				unit = PressureUnit.KPA;
			}
			this.writeData(CommandBuilder.buildByteCodePacket(unit.getValue()));
			break;
		case WAITING_FOR_DISCONNECT: {
			// The result handlers set status to FREE, so a disconnect rerun only reaches this step
			// while no result was pushed. That outcome is therefore reported as failure (0) for
			// whichever request was made.
			if (this.deviceInfo.getDeviceUnit() != null && this.deviceInfo.getDeviceUnit().length() > 0)
				onUnitUpdateResult(0);
			else
				onClearUserRecordsResult(0);
			break;
		}
		default:
			endPairing(CloseReason.CANCEL);
			break;
		}
	}

	private void onPairResult(LsDeviceInfo deviceInfo, int result) {
		String message = "call back paired results >> failure";
		boolean succesed = false;
		// 0 means success; endPairing and reconnectDevice pass -1 for failure.
		if (result == 0) {
			message = "call back paired results >> success";
			succesed = true;
		}
		this.handleMessage(this.createEventMessage(this.address, message, LogMessageType.Pair_Results, null, succesed));
		if (this.getDeviceCallback() != null)
			this.getDeviceCallback().onDeviceStatus(deviceInfo, result);
		status = ConnectStatus.FREE;
	}

	void onNotifyDone(GattOperation gattOperation2) {
		// For blood-pressure start devices, the start-measure step is only parked, and the
		// device's measurement begins it. Any other step stays queued for the flow below.
		if (this.protocolType == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL) {
			if (this.peekStep() == DfuStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE) {
				DfuStep tempStep = this.nextStep();
				DeviceLogger.log(PairDeviceHandler.this, "waiting for start to measuring,service uuid-" + AddressUtils.formatUuid(this.serviceUuid), 3);
				super.step = tempStep;
			}
		}
		// Kitchen and generic-fat protocols only move the step pointer. Others, while pairing,
		// continue only once the password has also arrived.
		if (protocolType == ProtocolType.KITCHEN_PROTOCOL || protocolType == ProtocolType.GENERIC_FAT) {
			this.step = nextStep();
		} else {
			if (ConnectStatus.PAIRING == status) {
				if (this.passwordReceived && this.notifyEnabled) {
					// Cleared before continuing so that a later enable completion cannot run the
					// next step a second time.
					this.notifyEnabled = false;
					this.executeStep(this.nextStep());
				}
			}
		}

	}

	// a characteristic the session read (device information): handed on as raw data
	void processData(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
		if (this.getDeviceCallback() != null && data != null) {
			this.getDeviceCallback().onRawData(this.address, data, serviceUuid, characteristicUuid, AddressUtils.formatUuid(characteristicUuid));
		}
	}

	// Takes bytes 1–4 of the pushed packet and continues only if the broadcast-id write has
	// already completed; handleWriteResult covers the opposite order. The buffer exists only after
	// reset.
	void savePairingRandom(byte[] value) {
		this.randomNumber[0] = value[1];
		this.randomNumber[1] = value[2];
		this.randomNumber[2] = value[3];
		this.randomNumber[3] = value[4];
		this.randomReceived = true;
		if (ConnectStatus.PAIRING == status && super.step == DfuStep.WRITE_BROADCAST_ID && this.broadcastIdSent && this.randomReceived) {
			this.executeStep(this.nextStep());
		}
	}

	// Same reporting as the clear-records result, using UPDATE_DEVICE_UNIT: a result above 0 is
	// success, and status returns to FREE.
	void onUnitUpdateResult(int result) {
		String message = "call back device unit update results >> failure";
		boolean succesed = false;
		if (result > 0) {
			message = "call back device unit update results  >> success";
			succesed = true;
		}
		this.handleMessage(this.createEventMessage(this.address, message, LogMessageType.Pair_Results, null, succesed));
		DeviceCallback back = this.getDeviceCallback();
		if (back != null) {
			back.onRequestStatus(this.address, ConfigInfo.UPDATE_DEVICE_UNIT, result);
		}
		status = ConnectStatus.FREE;
	}

	// Every state is stored, but only connected, disconnected and connect-failed are passed on to
	// the callback.
	void onConnectStateChanged(ConnectionStatus status) {
		this.setConnectionState(status);
		if (ConnectionStatus.CONNECTED_SUCCESS == status || ConnectionStatus.DISCONNECTED == status || ConnectionStatus.CONNECTED_FAILED == status) {
			System.err.println("callback device connect state >>" + status);
			if (this.getDeviceCallback() != null)
				this.getDeviceCallback().onProtocolEvent(getAddress(), status, PairDeviceHandler.this);
		}
	}

	// A password is accepted only while pairing at the notify step, and any other state cancels
	// pairing. A null buffer (before reset) or a null value is ignored.
	void savePassword(byte[] value) {
		if (this.password != null && value != null) {
			if (ConnectStatus.PAIRING == status && super.step == DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS) {
				this.password[0] = value[1];
				this.password[1] = value[2];
				this.password[2] = value[3];
				this.password[3] = value[4];
				this.passwordReceived = true;
				if (this.passwordReceived && this.notifyEnabled) {
					this.executeStep(this.nextStep());
				}
			} else {
				handleMessage(createLogEntry("failed to save with password,status >>" + status + "; step >>" + describeStep(), 1));
				endPairing(CloseReason.CANCEL);
			}
		}
	}

	// Rejects user numbers -1 and 0, and names that are null or longer than 16 characters; a
	// 17-character name, for example, fails.
	private boolean checkUserInfo(int userNumber, String userName) {
		boolean valid = true;
		if (userNumber == -1 || userNumber == 0) {
			DeviceLogger.log(this, "Error,userNumber is inValid:" + userNumber, 1);
			valid = false;
		} else if (userName == null || userName.length() > 16) {
			DeviceLogger.log(this, "Error,userName is inValid:" + userName, 1);
			valid = false;
		}
		return valid;
	}

	@SuppressLint("NewApi")
	void endPairing(CloseReason reason) {
		if (ConnectStatus.PAIRING == status) {
			if(super.step == DfuStep.WAITING_FOR_DISCONNECT)
			{
				this.executeStep(this.step);
			}
			else
			{
			    handleMessage(createLogEntry("failed to pair device,status error >>" + describeStep(), 1));
			    this.onPairResult(this.deviceInfo, -1);	
			}
			
		}
		super.clearPending();
		this.cancelTimeouts();
		this.reconnectCount = 0;
		if (CloseReason.REQUEST != reason)
			this.notifyClose(reason);
	}

	// When the list reaches the device's user count, a copy goes to the callback and a new list
	// starts, but only for fewer than 9 users. For example, with a count of 3, the third packet
	// sends the list. A count of 0 falls back to the 2-second pause; otherwise the handler waits
	// for more packets.
	void onUserListData(byte[] packet) {
		int userNumber = IntCodec.parseUserNumber(packet);
		String userName = IntCodec.parseUserName(packet);
		DeviceUser userData = new DeviceUser(userNumber, userName);
		userData.setDeviceId(this.deviceInfo.getDeviceId());
		this.userList.add(userData);
		if (this.userList.size() == deviceInfo.getUserCount()) {
			if (this.userList.size() < 9 && this.getDeviceCallback() != null) {
				ArrayList tempList = new ArrayList(userList);
				this.getDeviceCallback().onListData(this.address, tempList);
				userList = new ArrayList();
			}
		} else if (deviceInfo.getUserCount() == 0) {
			// the user count is unknown, so report the list after a pause in the data
			handler.removeCallbacks(userListRunnable);
			this.handleMessage(this.createEventMessage(this.address, "init device user list callback runnable....",
					LogMessageType.Warning_Message, null, true));
			handler.postDelayed(userListRunnable, 2000L);
		}
	}

	@SuppressLint("InlinedApi")
	private void writeData(byte[] data) {
		// Every packet goes to the discovered service's write characteristic, and advance is
		// called right after queuing it.
		super.sendPacket(data, serviceUuid, BleUuids.WRITE_CHARACTERISTIC_UUID, 2, CommandType2.UNKNOWN,
				PacketResponseType.UNKNOWN);
		this.advance();
	}

	@Override
	public void stop() {
		this.cancelTimeouts();
		this.releaseSession();
		super.resetSession();
		this.endPairing(CloseReason.REQUEST);
	}

	@Override
	protected void reconnectDevice() {
		if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
			this.handleMessage(this.createLogRecord(this.address, "failed to reconnect device,bluetooth status error..",
					LogMessageType.Reconnect_Message, null, false));
			this.onPairResult(this.deviceInfo, -1);
		} else {
			status = ConnectStatus.FREE;
			reconnectCount = reconnectCount + 1;
			String message = "reconnect device with count=" + this.reconnectCount;
			this.handleMessage(this.createLogRecord(this.address, message, LogMessageType.Reconnect_Message, null, true));
			Queue queue = ProtocolStacks.getPairingQueue(this.deviceInfo);
			connect(address, queue, ConnectStatus.PAIRING);
		}
	}

	@Override
	protected void onConnectTimeout() {
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void connectDevice(BluetoothDevice bluetoothDevice, Queue bleTasks, boolean force, ConnectStatus status) {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	@Override
	public void setCallback(DeviceCallback callback) {
		super.setCallback(callback);
	}

	@Override
	public void onConnectionEvent(ConnectionEvent event) {
	}

	@Override
	public void connect(String address, Queue queue, ConnectStatus status) {
		// Starts only from FREE, with a valid Bluetooth address and a non-null queue; anything
		// else is only logged. Any existing bond is removed first when the device info asks for
		// it.
		if (ConnectStatus.FREE == this.status) {
			if (BluetoothAdapter.checkBluetoothAddress(address) && queue != null) {
				this.reset();
				BluetoothDevice device = BluetoothManager2.getInstance().getRemoteDevice(address);
				if (device != null && deviceInfo != null && deviceInfo.isRemoveBond()) {
					BluetoothManager2.getInstance().removeBond(device);
				}
				super.startConnect(address, queue, callback, status);
			} else {
				String message = "failed to send connect device request with address=" + address;
				this.handleMessage(this.createEventMessage(this.deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
			}
		} else {
			String message = "failed to send connect device request,status error=" + this.status;
			this.handleMessage(this.createEventMessage(this.deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
		}
	}

	// Valid only while parked at the bind step. Invalid input, or a call at any other step,
	// cancels pairing and returns false.
	public boolean bindUser(int userNumber, String userName) {
		boolean result = true;
		if (this.checkUserInfo(userNumber, userName)) {
			this.userNumber = userNumber;
			this.userName = userName;
			if (super.step == DfuStep.WRITE_BIND_USER_NUMBER) {
				this.executeStep(super.step);
			} else {
				DeviceLogger.log(PairDeviceHandler.this, "Error,failed to bind device user -" + this.describeStep(), 1);
				this.endPairing(CloseReason.CANCEL);
				result = false;
			}
		} else {
			this.endPairing(CloseReason.CANCEL);
			result = false;
		}
		return result;
	}


	@Override
	public UpgradeState getUpgradeState() {
		return null;
	}

	@Override
	protected void onReadTimeout(BleTask task) {
	}

	@Override
	protected void onNotifyTimeout(BleTask task) {
	}

	@Override
	protected void onWriteTimeout(BleTask task) {
	}

	@Override
	public ConnectionStatus getConnectionState() {
		return this.connectionStatus;
	}

	@Override
	public int getReconnectCount() {
		return this.reconnectCount;
	}

}
