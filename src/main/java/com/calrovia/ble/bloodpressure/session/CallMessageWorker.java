/*
 * Runs a Bluetooth LE session for a device's call service. It connects, works out the device's
 * protocol from the discovered services, enables notifications on the call characteristics and
 * then relays traffic in both directions. GATT events arrive through the inner ConnectCallback.
 * Service discovery leads through nextStep and executeNextStep to enabling characteristics, and
 * ENABLE_DONE on the call notify characteristic makes the session usable: it sets
 * characteristicEnabled and reports AVAILABLE. Push commands come in through onConnectionEvent,
 * pass a connection check and a permission check, and are queued to the call write characteristic
 * before processQueue runs. connect and connectDevice start only when connectStatus is FREE, and
 * reconnectDevice allows two retries until resetState zeroes the count.
 */
package com.calrovia.ble.bloodpressure.session;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.BleManager;
import com.calrovia.ble.bean.CallMessageData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CallStatus;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.message.CallMessageResponder;
import com.calrovia.ble.message.packet.MessagePacketParser;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;

import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class CallMessageWorker extends BaseBleSession {
	// Starts with no protocol queue and firstConnect false. A reconnect therefore uses connect
	// with the device id until connectDevice has stored a BluetoothDevice.
	public CallMessageWorker(String address, LsDeviceInfo deviceInfo, Context context) {
		super(address);
		super.initialize(address, deviceInfo, context);
		this.retryCount = 0;
		autoReconnect = false;
		firstConnect = false;
		this.protocolQueue = null;
		this.target = null;
		this.characteristicEnabled=false;
	}

	// Set only by connectDevice. reconnectDevice hands it back to connectDevice when firstConnect
	// is true.
	private BluetoothDevice device;
	// Counts the retries made by reconnectDevice. Once it reaches 2, further retries are refused;
	// resetState sets it back to 0.
	private int retryCount;
	private boolean autoReconnect;
	// True after connectDevice and false after connect or resetState. It decides which of the two
	// methods reconnectDevice calls.
	private boolean firstConnect;
	private ConnectCallback listener = new ConnectCallback() {


		@Override
		public void onConnectionStateChanged(String address, ConnectionStatus newStatus) {
			CallMessageWorker.this.onConnectionStateChanged(newStatus);
			if (ConnectionStatus.DISCONNECTED == newStatus) {
				// When shouldReconnect holds, state is reset with REQUEST, which skips close(),
				// and the GATT link is dropped.
				if (shouldReconnect()) {
					resetState(CloseReason.REQUEST);
					disconnectGatt();
				} else {
					if (protocolQueue != null) {
						cancelTimeout();
						LogRecorder.getInstance().record(deviceId, LogMessageType.Abnormal_Disconnect, true, getStepName(), null);
						// connect and connectDevice refuse any status other than FREE, so this
						// lets a new connection start after an abnormal disconnect.
						connectStatus = ConnectStatus.FREE;
						handler.postDelayed(timeoutTask, 5000L);
					}
				}
			}		
		}

		@Override
		public void onDisconnectRequested(String address) {
			CallMessageWorker.this.resetConnection();
			
		}

		@Override
		public void onServicesDiscovered(ConnectEvent event) {
			// Pending work is cleared before parsing. An unknown or unparsable protocol logs the
			// services and resets with CANCEL, which also calls close(), before any characteristic
			// is enabled.
			clearPending();
			protocol = DeviceCommandPolicy.getInstance().parseProtocol(event.getServices());
			if (protocol == null || protocol == ProtocolType.UNKNOWN) {
				String logInfo_1 = "failed to parse device's protocol,services=" + (event.getServices() == null ? "null" : event.getServices().toString());
				postEvent(newLogEvent(deviceId, logInfo_1, LogMessageType.Warning_Message, null, true));
				CallMessageWorker.this.resetState(CloseReason.CANCEL);
				return;
			}
			// A device requested as a WeChat pedometer that reports A5 services gets the queue for
			// the protocol actually found.
			if ((ProtocolType.WECHAT_CALL_PEDOMETER == CallMessageWorker.this.requestedProtocol || ProtocolType.WECHAT_PEDOMETER == CallMessageWorker.this.requestedProtocol) && (ProtocolType.A5 == protocol)) {
				CallMessageWorker.this.protocolQueue = ProtocolStacks.getQueueForConnectedDevice(protocol);
				DeviceLogger.log(this, "Warning,reset the protocol process queue  >>>>", 3);
			}
			// Only characteristics that match the parsed protocol are kept.
			// SET_INDICATE_FOR_CHARACTERISTICS later narrows this list to the call service scope.
			Queue enableTasks = AddressUtils.filterByProtocol(event.getCharacteristics(), protocol);
			CallMessageWorker.this.enableTasks = enableTasks;
			String logInfo_1 = "protocol=" + protocol + "; enable list{" + AddressUtils.formatQueue(enableTasks) + "}";
			postEvent(newLogEvent(deviceId, logInfo_1, LogMessageType.Data_Parse, null, true));
			DfuStep nextStep = CallMessageWorker.this.nextStep();
			executeNextStep(nextStep);			
		}

		@Override
		public void onGattOperationDone(GattOperation operate, boolean newStaus, UUID service, UUID characteristic) {
			// Any finished enable sets notifyEnabled, but only the call notify characteristic
			// moves the step to WAITING_TO_RECEIVE_DATA, reports CONNECTED_SUCCESS and announces
			// AVAILABLE. Pushes are refused until then.
			if (GattOperation.ENABLE_DONE == operate) {
				notifyEnabled = true;
				if (characteristic.equals(BleUuids.CALL_NOTIFY_CHARACTERISTIC)) {
					characteristicEnabled=true;
					currentStep = DfuStep.WAITING_TO_RECEIVE_DATA;
					CallMessageWorker.this.onConnectionStateChanged(ConnectionStatus.CONNECTED_SUCCESS);
					if(getListener()!=null){
						getListener().onSettings(deviceId, Availability.AVAILABLE);
					}
				}
			}
			
		}

		@Override
		public void onCharacteristicRead(UUID service, UUID characteristic, byte[] value) {
			// Only reads of DATA_CHARACTERISTIC are passed on as raw data, and the queue then
			// continues. Other reads are ignored.
			if (BleUuids.DATA_CHARACTERISTIC.equals(characteristic)) {
				handleNotifyData(characteristic, service, value);
				processQueue();
			}
			
		}

		@Override
		public void onCharacteristicWrite(UUID service, UUID characteristic, byte[] value, PacketResponseType responseType) {			
			// A still-pending response keeps the queue moving. Otherwise completion is reported as
			// PUSH_CALL_MESSAGE whatever was written: 600 ms later when a handler exists, or at
			// once when it does not.
			if (characteristic.equals(BleUuids.CALL_NOTIFY_CHARACTERISTIC)) {
				if (null != findPendingResponse(false))
				{
					processQueue();
				}
				else if(handler!=null)
				{
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							getMessenger().onPushCompleted(deviceId, CommandType2.PUSH_CALL_MESSAGE);
						}
					},600);
				}
				else
				{
					getMessenger().onPushCompleted(deviceId, CommandType2.PUSH_CALL_MESSAGE);
				}
			}
			
		}

		@Override
		public void onCharacteristicChanged(UUID service, UUID characteristic, byte[] value) {
			if (characteristic.equals(BleUuids.CALL_NOTIFY_CHARACTERISTIC)) {
				// the third byte of the packet selects the command
				if ((value[2] & 0xff) == 160) {
					// 0xA0 (160): the reply that CommandBuilder.handlePhoneCommand builds from the
					// packet is queued back on the call characteristics.
					DeviceLogger.log(this, "Receive data << " + ByteUtils.formatBytes(value) + " >> from：" + AddressUtils.formatUuid(service), 3);
					byte[] decrypt = CommandBuilder.handlePhoneCommand(value, context);
					sendPushPacket(decrypt, true, CommandType2.PACKET_RESPONSE_COMMAND, PacketResponseType.RESPONSE_CALL_MESSAGE);
				}
				else if((value[2] & 0xff) == 0x04)
				{
					// 0x04: MessagePacketParser parses the packet and the result goes to the
					// messenger as a received message.
					DeviceLogger.log(this, "data:" + ByteUtils.formatBytes(value), 3);
					getMessenger().onMessageReceived(deviceId, MessagePacketParser.parse(value));
				}
				else if((value[2] & 0xff) == 0xA1)
				{
					// 0xA1: each response packet is queued in order, and each sendPushPacket call
					// also runs processQueue. Any other command byte is ignored.
					byte[][] response = CallMessageResponder.getInstance().buildResponses(value);
					System.err.println("response:" + response);
					for(int i = 0;i<response.length;i++)
					{
						System.err.println("response[" + i + "]:" + ByteUtils.toHexString(response[i]));
						sendPushPacket(response[i], true, CommandType2.PACKET_RESPONSE_COMMAND, PacketResponseType.RESPONSE_CALL_MESSAGE);
					}
				}
			}
			
		}

	};
	
	// True only from ENABLE_DONE on the call notify characteristic until the next resetState,
	// connect, connectDevice or SET_INDICATE step. It gates ANCS and call pushes, and it decides
	// whether resetState reports UNAVAILABLE.
	boolean characteristicEnabled;
	// notifications are on (ENABLE_DONE)
	boolean notifyEnabled;
	// protocol is parsed from the discovered services, while requestedProtocol comes from the
	// device info at connect time. onServicesDiscovered compares the two.
	ProtocolType protocol;
	ProtocolType requestedProtocol;
	// Read, write and notify timeouts are ignored here; no retry or teardown follows them.
	@Override
	protected void onReadTimeout(BleTask task) {
		
	}

	@Override
	protected void onWriteTimeout(BleTask task) {
		
	}

	@Override
	protected void onNotifyTimeout(BleTask task) {
		
	}

	@Override
	protected void reconnectDevice() {
		// Every path that does not start a connection ends with notifyStepFinished, which reports
		// the worker to the callback as not connected.
		if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
			String logInfo = "failed to reconnect message worker,bluetooth unavailiable:" + BleManager.bluetoothState;
			postEvent(newConnectEvent(this.deviceId, logInfo, LogMessageType.Reconnect_Message, null, false));
			this.notifyStepFinished();
		}
		else
		{
			if (this.shouldReconnect()) {
				this.resetState(CloseReason.REQUEST);
				this.disconnectGatt();
				this.notifyStepFinished();
			} else {
				// Example: retryCount goes from 0 to 1 on the first reconnect and from 1 to 2 on
				// the second. A third call sees 2 >= 2, logs and finishes.
				if (this.retryCount >= 2) {
					String logInfo_2 = "no permission to reconnect message worker >>" + this.retryCount;
					postEvent(newLogEvent(deviceId, logInfo_2, LogMessageType.Reconnect_Message, null, true));
					notifyStepFinished();
				} else {
					this.resetConnection();
					this.retryCount++;
					String logInfo_1 = "reconnect message worker[" + this.deviceId + "]; count=" + this.retryCount;
					postEvent(newLogEvent(deviceId, logInfo_1, LogMessageType.Reconnect_Message, null, true));
					Queue tasks = ProtocolStacks.getDataSyncQueue(deviceInfo);
					// connectDevice reuses the stored BluetoothDevice. connect passes deviceId as
					// the address and drops the request if that id fails
					// BluetoothAdapter.checkBluetoothAddress.
					if (this.firstConnect) {
						this.connectDevice(device, tasks, autoReconnect, ConnectStatus.SYNCING);
					} else {
						this.connect(this.deviceId, tasks, ConnectStatus.SYNCING);
					}
				}
			}			
		}
	}

	@Override
	protected void handleMessage(Message msg) {
		
	}

	@Override
	protected void onConnectTimeout() {
		// With Bluetooth off, the session is only reported finished. With it on, stop() first
		// tears down the GATT link and resets state.
		if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
			String logInfo = "connection timeout[" + this.deviceId + "]; bluetooth unavailiable:" + BleManager.bluetoothState;
			postEvent(newConnectEvent(this.deviceId, logInfo, LogMessageType.Reconnect_Message, null, false));
			this.notifyStepFinished();
		} else {
			postEvent(newLogEvent(deviceId, "failed to create message worker,connection timeout", LogMessageType.Connect_Timeout, null, true));
			this.stop();
			this.notifyStepFinished();
		}
	}

	// Cancels the timeout and pending work, then tells the callback that this worker is not
	// connected (false). If no callback is set, only a warning is logged.
	private void notifyStepFinished() {
		cancelTimeout();
		clearPending();
		if (this.callback == null) {
			postEvent(newLogEvent(this.deviceId, "failed to callback message process result...", LogMessageType.Warning_Message, null, true));
		} else {
			callback.onConnectionChanged(this, false);
		}
	}

	@Override
	public String getDeviceId() {
		return this.deviceId;
	}

	// READ_DEVICE_INFO is skipped by recursing on the following step. An unhandled step logs and
	// resets with CANCEL, which closes the session.
	private void executeNextStep(DfuStep step) {
		if (step == null) {
			postEvent(newLogEvent(null, "failed to execute next step,is null..", LogMessageType.Warning_Message, null, true));
		} else {
			switch (step) {
			case READ_DEVICE_INFO: {
				step = nextStep();
				executeNextStep(step);
			}
				break;
			case SET_INDICATE_FOR_CHARACTERISTICS: {
				// The flags are cleared so no push goes out before the new ENABLE_DONE. syncScope
				// becomes ALL, which isPermitted checks later, while only CALL_SERVICE
				// characteristics are enabled.
				this.pendingPacket = null;
				this.characteristicEnabled=false;
				this.notifyEnabled = false;
				this.syncScope = SyncScope.ALL;
				Queue indications = AddressUtils.filterByScope(this.enableTasks, SyncScope.CALL_SERVICE);
				this.enableCharacteristics(null, indications);
				break;
			}
			case WAITING_TO_RECEIVE_DATA: {
				DeviceLogger.log(this, "waiting to receive the measure data ...", 2);
			}
				break;
			default: {
				String log = "undefine next step:" + getStepName();
				postEvent(newLogEvent(deviceId, log, LogMessageType.Warning_Message, null, true));
				this.resetState(CloseReason.CANCEL);
			}
				break;
			}
		}
	}
	
	// For RINGING, the number is turned into hex-string packets, each is converted to bytes, and
	// all are queued before a single processQueue call; a null list only logs. Any other status,
	// null included, queues one fixed packet.
	private void sendCallMessage(String phoneNumber, CallStatus status) {
		UUID notifyCharacteristic = BleUuids.CALL_NOTIFY_CHARACTERISTIC;
		UUID writeCharacteristic = BleUuids.CALL_WRITE_CHARACTERISTIC;
		CommandType2 command = CommandType2.PUSH_CALL_MESSAGE;
		PacketResponseType responseType = PacketResponseType.RESPONSE_CALL_MESSAGE;
		if (status == CallStatus.RINGING) {
			List<String> messages = DataCommandParser.buildCallMessagePackets(phoneNumber);
			if (messages != null) {
				for (String message : messages) {
					char[] chars = message.toCharArray();
					byte[] send = ByteUtils.hexToBytes(chars);
					this.sendPacketWithOptions(send, notifyCharacteristic, writeCharacteristic, 2, command, responseType);
				}
				this.processQueue();
			} else {
				String log = "Warning,failed to send telephony call message to device..reason call message" + messages;
				DeviceLogger.log(this, log, 1);
			}
		} else {
			byte[] send = new byte[] { 0x01, 0x04, 1, 2, 0x00, 3 };
			this.sendPacketWithOptions(send, notifyCharacteristic, writeCharacteristic, 2, command, responseType);
			this.processQueue();
		}
	}

	@Override
	public void stop() {
		super.clearSession();
		this.disconnectGatt();
		super.releaseGatt();		
		this.resetState(CloseReason.REQUEST);
	}

	@SuppressLint("NewApi")
	private void resetState(CloseReason reason) {
		super.clearSession();
		this.firstConnect = false;
		this.retryCount = 0;
		if(characteristicEnabled && getListener()!=null){
			characteristicEnabled=false;
			getListener().onSettings(deviceId, Availability.UNAVAILABLE);	
		}
		if (CloseReason.REQUEST != reason) {
			this.close(reason);
		}
	}

	@Override
	public void setCallback(DeviceCallback callback) {
		this.callback = callback;		
	}

	@Override
	public void onConnectionEvent(ConnectionEvent event) {
		if (null != event && event.getCommand() != null) {
			postEvent(newMessageEvent("on push command notify with obj >>" + event.toString(), 3));
			if (ConnectionStatus.CONNECTED_SUCCESS == this.connectionState) {
				handlePushCommand(event);
			} else {
				this.getMessenger().onPushFailed(this.deviceId, event.getCommand(), 7);
			}
		}
	}
	

	@SuppressLint("InlinedApi")
	private synchronized void sendPushPacket(byte[] data, boolean highPriority, CommandType2 command, PacketResponseType type) {
		this.sendPacketWithOptions(data, BleUuids.CALL_NOTIFY_CHARACTERISTIC, BleUuids.CALL_WRITE_CHARACTERISTIC, 2, command, type);
		this.processQueue();
	}

	// Permission depends on the parsed protocol and the current syncScope. ANCS data is sent as
	// given, and call messages go through sendCallMessage. Both are dropped with only a warning
	// while characteristicEnabled is false, and any other permitted command is not sent.
	private synchronized void handlePushCommand(ConnectionEvent commandObject) {
		CommandType2 command = commandObject.getCommand();
		if (DeviceCommandPolicy.isPermitted(protocol, syncScope, command)) {
			if (CommandType2.PUSH_ANCS_MESSAGE == command) {
				if (!characteristicEnabled) {
					String log = "no permission to send ancs message to device,characteristic no enable...";
					postEvent(newLogEvent(deviceId, log, LogMessageType.Warning_Message, null, true));
					return;
				}
				this.sendPushPacket(commandObject.getData(), true, command, PacketResponseType.RESPONSE_CALL_MESSAGE);
			} else if (CommandType2.PUSH_CALL_MESSAGE == command) {
				if (!characteristicEnabled) {
					String log = "no permission to send call message to device,characteristic no enable...";
					postEvent(newLogEvent(deviceId, log, LogMessageType.Warning_Message, null,true));
					return;
				}
				CallMessageData callMessage = commandObject.getCallMessage();
				sendCallMessage(callMessage.getPhoneNumber(), callMessage.getCallStatus());
			}
		} else {
			String message = "no permission to write push command to device with protocol =" + this.protocol;
			postEvent(newMessageEvent(message, 1));
			this.getMessenger().onPushFailed(this.deviceId, command, 8);
		}
	}

	// data the session read: handed on as raw data
	void handleNotifyData(UUID characteristic, UUID service, byte[] value) {
		// Without a listener, or with a null value, the data is dropped.
		if (getListener() != null && value != null) {
			getListener().onRawData(deviceId, value, service, characteristic, AddressUtils.formatUuid(characteristic));
		}
	}

	// UNAVAILABLE is sent on every failure or disconnect. While SYNCING in
	// SET_INDICATE_FOR_CHARACTERISTICS or CONNECT_DEVICE, the protocol event is withheld;
	// otherwise success, disconnect and failure all reach onProtocolEvent.
	private void onConnectionStateChanged(ConnectionStatus newStatus) {
		this.updateConnectionState(newStatus);
		if (ConnectionStatus.CONNECTED_FAILED == newStatus || ConnectionStatus.DISCONNECTED == newStatus) {
			if(this.getListener()!=null){			
				this.getListener().onSettings(deviceId, Availability.UNAVAILABLE);
			}
			if (this.connectStatus == ConnectStatus.SYNCING && (currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS || currentStep == DfuStep.CONNECT_DEVICE)) {
				return;
			}
		}
		if ((ConnectionStatus.CONNECTED_SUCCESS == newStatus || ConnectionStatus.DISCONNECTED == newStatus || ConnectionStatus.CONNECTED_FAILED == newStatus) && getListener()!=null) {
			getListener().onProtocolEvent(this.getAddress(), newStatus, this);
		}		
	}

	@Override
	public void connectDevice(BluetoothDevice device, Queue tasks, boolean autoReconnect, ConnectStatus connectStatus) {
		// Refuses unless connectStatus is FREE and the device, its address and tasks are all
		// present. ProtocolType.valueOf throws IllegalArgumentException when the device info's
		// protocol type names no constant.
		if (ConnectStatus.FREE != this.connectStatus) {
			String log = "failed to send connect device request,status error=" + this.connectStatus;
			postEvent(newLogEvent(this.deviceInfo.getDeviceId(), log, LogMessageType.Warning_Message, null, false));
		} else if (device == null || device.getAddress() == null || tasks == null) {
			String log_1 = "failed to send connect device request with BluetoothDevice=" +device;
			postEvent(newLogEvent(this.deviceInfo.getDeviceId(), log_1, LogMessageType.Warning_Message, null, false));
		} else {
			this.syncScope = SyncScope.CALL_SERVICE;
			this.autoReconnect = autoReconnect;
			this.pendingPacket = null;
			this.notifyEnabled = false;
			this.device = device;
			this.requestedProtocol = ProtocolType.valueOf(this.deviceInfo.getProtocolType());
			this.firstConnect = true;
			this.characteristicEnabled=false;
			super.startConnect(device.getAddress(), tasks, this.listener, connectStatus);
		}
		
	}

	@Override
	public void connect(String macAddress, Queue tasks, ConnectStatus connectStatus) {
		if (ConnectStatus.FREE != this.connectStatus) {
			String log = "failed to send connect device request,status error=" + this.connectStatus;
			postEvent(newLogEvent(this.deviceInfo.getDeviceId(), log, LogMessageType.Warning_Message, null, false));
		} else if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || tasks == null) {
			String log_1 = "failed to send connect device request with address=" +macAddress;
			postEvent(newLogEvent(this.deviceInfo.getDeviceId(), log_1, LogMessageType.Warning_Message, null, false));
		} else {
			this.syncScope = SyncScope.CALL_SERVICE;
			this.pendingPacket = null;
			this.notifyEnabled = false;
			this.firstConnect = false;
			this.characteristicEnabled=false;
			this.requestedProtocol = ProtocolType.valueOf(this.deviceInfo.getProtocolType());
			super.startConnect(macAddress, tasks, this.listener, connectStatus);
		}		
	}

	@Override
	public ConnectionStatus getConnectionState() {
		return this.connectionState;
	}

	@Override
	public UpgradeState getUpgradeState() {
		return null;
	}

	@Override
	public int getReconnectCount() {
		return retryCount;
	}

}
