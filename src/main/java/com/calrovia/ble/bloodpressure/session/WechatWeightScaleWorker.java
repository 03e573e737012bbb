/*
 * Runs a device session over a vendor GATT service: it connects, steps through a fixed series of
 * DfuStep stages, answers the device's framed hex packets and hands command and measurement data
 * to the DeviceCallback. WechatWorkerListener receives the GATT events and calls back into the
 * package-private fields and methods here, so currentStep, the handshake flags and packetHandler
 * are shared between the two classes. connect must succeed first because it builds the
 * packetHandler that the listener and dispatchWorkflow use. Each stage then advances through
 * nextStep and dispatchWorkflow. Two handshake points can complete in either order, so each side
 * sets its flag and checks the other's before advancing.
 */
package com.calrovia.ble.bloodpressure.session;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.protocol.BleCommandCodec;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.scan.ConnectionRegistry;
import com.calrovia.ble.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Weixin Body Scale
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class WechatWeightScaleWorker extends BaseBleSession {

	// Rebuilt by connect for each connection around characteristicCallback, and null until connect
	// has passed its checks; the listener feeds it notifications, and its getResponseType is used
	// when writing and when enabling indications.
	DataCommandParser packetHandler;
	// indications are on (ENABLE_DONE)
	boolean indicateEnabled;

	// data the session read (device information): handed on as raw data
	void handleCharacteristicData(UUID service, UUID characteristic, byte[] value) {
		// A null value is dropped, and nothing is sent when no callback is set.
		if (getDeviceCallback() != null && value != null) {
			getDeviceCallback().onRawData(macAddress, value, service, characteristic, com.calrovia.ble.util.AddressUtils.formatUuid(characteristic));
		}
	}

	// measurement data (hex) the scale sent
	void processMeasureData(String data) {
		if (getDeviceCallback() != null) {
			getDeviceCallback().onMeasureDataReceived(targetDevice, data, CommandType2.UNKNOWN);
		}
	}
	// Set to WECHAT_WEIGHT_SCALE by the listener once services are discovered.
	ProtocolType deviceType;
	// True once a type 10003 frame has been answered. The listener checks it before dispatching
	// the init-response stage, and connect clears it.
	boolean initDataReceived;
	// True once the type 10001 frame has been answered. Together with indicateEnabled it gates
	// leaving SET_INDICATE_FOR_CHARACTERISTICS, and dispatching that stage clears it.
	boolean responseConfirmed;

	public WechatWeightScaleWorker(String macAddress, LsDeviceInfo deviceInfo, Context context) {
		super(macAddress);
		super.initialize(macAddress, deviceInfo, context);
		reconnectCount = 0;
		pendingData = null;
		pendingCommand = null;
		// Sets up the per-address cache entry so that handleWechatPacket can later look up user
		// info by macAddress.
		PedometerCache.getInstance().initDevice(macAddress);
	}

	// Both listeners hold this worker. workerCallback is passed to super.connect, and
	// characteristicCallback is given to each new DataCommandParser.
	private ConnectCallback workerCallback = new WechatWorkerListener(this);
	private CipherCallback characteristicCallback = new WechatMeasureListener(this);

	@Override
	public void setCallback(DeviceCallback gatewayCallback) {
		super.setCallback(gatewayCallback);
	}

	@Override
	public void onConnectionEvent(ConnectionEvent event) {
	}

	@Override
	protected void handleMessage(Message msg) {
	}

	void onConnectionStateChanged(ConnectionStatus newStatus) {
		updateConnectionState(newStatus);
		// A failed or dropped link always reports the device as unavailable. If a sync breaks
		// while connecting or enabling indications, no protocol event follows, so observers see
		// only the unavailable setting.
		if (ConnectionStatus.CONNECTED_FAILED == newStatus || ConnectionStatus.DISCONNECTED == newStatus) {
			if (getDeviceCallback() != null) {
				getDeviceCallback().onSettings(macAddress,Availability.UNAVAILABLE);
			}
			if (connectStatus == ConnectStatus.SYNCING && (currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS || currentStep == DfuStep.CONNECT_DEVICE)) {
				return;
			}
		}
		if (ConnectionStatus.CONNECTED_SUCCESS == newStatus || ConnectionStatus.DISCONNECTED == newStatus || ConnectionStatus.CONNECTED_FAILED == newStatus) {
			if (getDeviceCallback() != null)
				getDeviceCallback().onProtocolEvent(getDeviceKey(), newStatus, this);
		}
	}

	@SuppressLint("NewApi")
	void applyStateRequest(CloseReason reason) {
		super.releaseResources();
		// REQUEST marks a close that was asked for, so it only releases resources. Any other
		// reason, such as CANCEL from a failed stage, also goes through handleClose.
		if (CloseReason.REQUEST != reason) {
			handleClose(reason);
		}
	}

	// hex frame: length at [4,8), type at [8,12), identify at [12,16), then the body
	private void parseResponse(String value) {
		// Example: with spaces stripped, a frame with 0012 at [4,8) and 2711 at [8,12) has dataLen
		// 18 and type 10001. Its body is (18 - 8) * 2 = 20 hex chars, from index 16 to 36. A
		// string shorter than 16, a dataLen under 8 or a body that runs past the end returns
		// without action.
		value = value.replace(" ", "");
		if (value.length() < 16) {
			return;
		}
		int type = Integer.valueOf(value.substring(8, 12), 16);
		Log.i("WeightScaleWorker", "type=" + type);
		String identify = value.substring(12, 16);
		int dataLen = Integer.valueOf(value.substring(4, 8), 16);
		if (dataLen < 8 || (long) (dataLen - 8) * 2 > value.length() - 16) {
			return;
		}
		int dataEnd = 16 + (dataLen - 8) * 2;
		String data = value.substring(16, dataEnd);
		List<String> response = new ArrayList<String>();
		switch (type) {
		case 10001:
			response = BleCommandCodec.buildSyncFrames(identify);
			// A null or empty reply list cancels the session. Sending the reply marks it
			// confirmed, but the stage advances only if indications are already on; otherwise the
			// listener's ENABLE_DONE handling advances it later.
			if (response != null && response.size() > 0) {
				sendResponses(response, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
				responseConfirmed = true;
				if (indicateEnabled && currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
					currentStep = nextStep();
					if (currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
						dispatchWorkflow(currentStep);
					}
				}
			} else {
				applyStateRequest(CloseReason.CANCEL);
			}
			break;
		case 10002:
			// A data frame is accepted only in the receive stage, which it enters here straight
			// from the init-response stage; in any other stage the session is cancelled.
			if (currentStep == DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
				currentStep = nextStep();
			}
			if (currentStep == DfuStep.WAITING_TO_RECEIVE_DATA) {
				this.handleWechatPacket(data, identify);
				runNextTask();
			} else {
				applyStateRequest(CloseReason.CANCEL);
			}
			break;
		case 10003:
			// Reports the link as connected before replying. The init-response stage is dispatched
			// here only if the listener has already reached it; otherwise the listener dispatches
			// it after its writes finish and it sees initDataReceived.
			onConnectionStateChanged(ConnectionStatus.CONNECTED_SUCCESS);
			response = BleCommandCodec.buildTimeSyncFrames(identify);
			if (response != null && response.size() > 0) {
				initDataReceived = true;
				sendResponses(response, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
				if (currentStep == DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
					dispatchWorkflow(currentStep);
				}
			} else {
				applyStateRequest(CloseReason.CANCEL);
			}
			break;
		}
	}

	/**
	 * to start sync data from device
	 */
	@Override
	public void stop() {
		// Besides closing, stop registers the address, resets the workflow state and clears
		// callbacks. The final call uses REQUEST, so handleClose does not run.
		ConnectionRegistry.getInstance().register(macAddress);
		super.releaseResources();
		resetWorkState();
		super.clearCallbacks();
		applyStateRequest(CloseReason.REQUEST);
	}

	@Override
	protected void reconnectDevice() {
		BluetoothManager2 bm = BluetoothManager2.getInstance();
		// With Bluetooth off, no attempt is made and reconnectCount stays unchanged.
		if (!bm.isBluetoothEnabled()) {
			String msg = "failed to reconnect device,bluetooth status error..";
			BleLogger.Record message = obtainBluetoothErrorMessage(macAddress, msg, LogMessageType.Reconnect_Message, null, false);
			handleMessage(message);
			return;
		}
		// When shouldReconnect(3, 2) refuses, the session closes, resets and hands the device back
		// through onDeviceResult instead of retrying.
		boolean isContinue = shouldReconnect(3, 2);
		if (!isContinue) {
			String msg = "resume scan device[" + macAddress + "] ;lastCacheTime:" + getLastCacheTime();
			BleLogger.Record message = obtainCancelMessage(macAddress, msg, LogMessageType.Cancel_Reconnect, null, true);
			handleMessage(message);
			applyStateRequest(CloseReason.REQUEST);
			resetWorkState();
			getDeviceCallback().onDeviceResult(targetDevice,this);
			return;
		}
		disconnect();
		reconnectCount++;
		String msg1 = "reconnect syncing device=" + targetDevice.getDeviceName() + " ; count=" + reconnectCount;
		DeviceLogger.log(this, msg1, 1);
		LogRecorder.getInstance().record(macAddress, LogMessageType.Reconnect_Message, true, msg1, null);
		// A reconnect always uses the data sync queue and SYNCING status, whatever status the
		// first connection used.
		Queue queue = ProtocolStacks.getDataSyncQueue(targetDevice);
		connect(macAddress, queue, ConnectStatus.SYNCING);
	}

	@Override
	protected void onConnectTimeout() {
		// a connected device has no permission to cancel its connection
		if (ConnectionStatus.CONNECTED_SUCCESS == connectionState) {
			String msg = "no permission to cancel device connection,state=" + connectionState;
			BleLogger.Record message = obtainWarningMessage(macAddress, msg, LogMessageType.Warning_Message, null, true);
			handleMessage(message);
			return;
		}
		BluetoothManager2 bm = BluetoothManager2.getInstance();
		if (!bm.isBluetoothEnabled()) {
			String msg = "unhandle connection request,bluetooth status error..";
			BleLogger.Record message = obtainBluetoothErrorMessage(macAddress, msg, LogMessageType.Reconnect_Message, null, false);
			handleMessage(message);
			return;
		}
		// Tasks are cancelled and the link is closed before the status is set to FREE, because
		// connect refuses any other status. reconnectTask then runs after 5000 ms.
		cancelPendingTasks();
		closeConnection();
		connectStatus = ConnectStatus.FREE;
		workHandler.postDelayed(reconnectTask, 5000);
	}

	@Override
	public void connect(String address, Queue commands, ConnectStatus status) {

		// Preconditions are a FREE status, a valid Bluetooth address and a non-null queue. A
		// failure is logged and changes nothing.
		if (ConnectStatus.FREE != connectStatus) {
			String msg = "failed to send connect device request,status error=" + connectStatus;
			BleLogger.Record message = obtainCancelMessage(targetDevice.getMacAddress(), msg, LogMessageType.Warning_Message, null, false);
			handleMessage(message);
			return;
		}
		if (!BluetoothAdapter.checkBluetoothAddress(address) || commands == null) {
			String msg = "failed to send connect device request with address=" + address;
			BleLogger.Record message = obtainCancelMessage(targetDevice.getMacAddress(), msg, LogMessageType.Warning_Message, null, false);
			handleMessage(message);
			return;
		}
		// A fresh parser and cleared flags keep handshake state from an earlier connection out of
		// this one.
		packetHandler = new DataCommandParser(address, characteristicCallback);
		pendingPacket = null;
		indicateEnabled = false;
		initDataReceived = false;
		super.connect(address, commands, workerCallback, status);
	}

	@Override
	public void connectDevice(BluetoothDevice device, Queue commands, boolean isReconnect, ConnectStatus status) {
	}

	// wechat protocol
	protected void handleWechatPacket(String values_str, String identify) {
		// The body hex is decoded, its payload text is extracted, and the first two characters are
		// taken as the type code. A null decode or an empty payload leaves the code empty for
		// parseDataType.
		byte[] values = ByteUtils.hexToBytes(values_str);
		String code = "";
		String bytes = "";
		if (values != null) {
			bytes = BleCommandCodec.extractPayloadText(values);
			if (bytes != null && !bytes.equals("")) {
				code = bytes.substring(0, 2);
			}
		}
		List<String> response = new ArrayList<String>();
		CommandType2 type = BleCommandCodec.parseDataType(code);
		if (CommandType2.PEDOMETER_DATA_C7 == type) {
			PedometerUserInfo user_info = PedometerCache.getInstance().getUserInfo(macAddress);
			if (user_info != null) {
				// The C7 reply carries the cached weight, the height times 100 and the age, so a
				// height of 1.75 is sent as 175.0. Without cached user info, the reply echoes only
				// the code.
				response = BleCommandCodec.buildTaggedCommandFrames(identify, true, BleCommandCodec.formatDataString("C7", user_info.getWeight(), user_info.getHeight() * 100f, user_info.getAge(), 0));
				DeviceLogger.log(this, "Response for C7 with user info>> " + response, 3);
			} else {
				response = BleCommandCodec.buildTaggedCommandFrames(identify, true, code);
				DeviceLogger.log(this, "Response for C7 without user info>> " + response, 3);
			}
			sendResponses(response, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			if (getDeviceCallback() != null)
				getDeviceCallback().onDeviceCommand(targetDevice, bytes, type);
		} else if (BleCommandCodec.isKnownType(type)) {
			response = BleCommandCodec.buildTaggedCommandFrames(identify, true, code);
			sendResponses(response, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			if (getDeviceCallback() != null)
				getDeviceCallback().onDeviceCommand(targetDevice, bytes, type);
		} else {
			// Unrecognised types get no reply and no callback, only a log entry.
			String msg = "Error,failed to parse wechat pedometer data..." + values_str;
			DeviceLogger.log(this, msg, 1);
		}
	}

	@Override
	public String getDeviceAddress() {
		return macAddress;
	}

	@Override
	public ConnectionStatus getConnectionState() {
		return connectionState;
	}

	@Override
	public UpgradeState getUpgradeState() {
		return null;
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}

	protected void sendResponses(List<String> commands, PacketResponseType responseType) {
		// Each string is written in order to the write characteristic with its square brackets
		// removed. A null or empty list writes nothing.
		if (commands != null && commands.size() > 0) {
			UUID service = BleUuids.WECHAT_SERVICE;
			UUID characteristic = BleUuids.WECHAT_WRITE_CHARACTERISTIC;
			for (int i = 0; i < commands.size(); i++) {
				String command = commands.get(i).toString();
				command = command.replace("[", "");
				command = command.replace("]", "");
				writeCommand(command, service, characteristic, 2, CommandType2.PACKET_RESPONSE_COMMAND, responseType);
			}
		}
	}

	@Override
	protected void onReadTimeout(BleTask task) {
	}

	@Override
	protected void onWriteTimeout(BleTask task) {
	}

	@Override
	protected void onNotifyTimeout(BleTask task) {
	}

	void dispatchWorkflow(DfuStep step) {
		if (step == null)
			return;
		// READ_DEVICE_INFO is skipped by dispatching the following step at once.
		// SET_INDICATE_FOR_CHARACTERISTICS clears both handshake flags before enabling
		// indications, so confirmations from an earlier pass cannot satisfy the new one. The two
		// write stages each run the next queued task, and any step not listed cancels the session.
		switch (step) {
		case READ_DEVICE_INFO:
			step = nextStep();
			dispatchWorkflow(step);
			break;

		case SET_INDICATE_FOR_CHARACTERISTICS:
			pendingPacket = null;
			responseConfirmed = false;
			indicateEnabled = false;
			setIndicateForCharacteristics(null, packetHandler.getResponseType());
			break;

		case WRITE_AUTH_RESPONSE_FOR_WECHAT:
			runNextTask();
			break;

		case WRITE_INIT_RESPONSE_FOR_WECHAT:
			runNextTask();
			break;
		case WAITING_TO_RECEIVE_DATA:
			String msg1 = "waiting to receive the measure data ...";
			DeviceLogger.log(this, msg1, 2);
			break;
		default:
			String msg2 = "Error,failed to handle next working flow..." + describeWorkingFlow();
			DeviceLogger.log(this, msg2, 3);
			applyStateRequest(CloseReason.CANCEL);
			break;
		}
	}

}
