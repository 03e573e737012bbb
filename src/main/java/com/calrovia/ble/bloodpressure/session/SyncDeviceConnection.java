/*
 * Drives one Bluetooth LE sync session with a blood pressure device on top of BaseBleSession:
 * connect or connectDevice builds a CipherCodec and hands a protocol queue to the base class, and
 * handleFlow then acts on each DfuStep. The steps read device and feature characteristics, enable
 * notifications, answer the authentication and init requests and send the start-measure setting,
 * after which the session waits at WAITING_TO_RECEIVE_DATA. Non-ACK writes go through writeData,
 * which sends at once only when commandQueue is empty and otherwise parks the request. Voltage,
 * packet and measurement results come in through handleMessage and go to the DeviceCallback or a
 * one-shot MeasureListener. Disconnects and connect timeouts either end the session through
 * stopWithReason or wait five seconds and post reconnectRunnable after setting connectStatus back
 * to FREE.
 */
package com.calrovia.ble.bloodpressure.session;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.BleManager;
import com.calrovia.ble.MeasureListener;
import com.calrovia.ble.bean.DeviceInitConfig;
import com.calrovia.ble.bean.DeviceInitResponse;
import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.FeatureInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.StatusFlagHelper;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.scan.ConnectionRegistry;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.CipherCodec;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.CommonUtils;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.util.IntCodec;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * 完成设备的同步数据连接，传输，设备数据断开连接等功能
 *
 */
@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class SyncDeviceConnection extends BaseBleSession{

	// 密钥
	String logonKey = "";
	// 判断是否从服务中连接
	private boolean callService;

	// 协议类型
	ProtocolType protocolType;
	// 数据处理包
	DataPackage receivedPacket;
	// 认证结果状态
	boolean authReady;
	// 数据包编码器
	CipherCodec packetBuilder;
	// 读取电量的回调接口
	private MeasureListener voltageCallback;
	// 保存设备的功能信息
	FeatureInfo featureInfo;
	//是否读取了设备信息 ， 防止多次读取
	private boolean deviceInfoCached = false;
	// 设备初始配置信息
	DeviceInitConfig initInfo = null;
	// 发送指令队列
	Queue<WriteRequest> commandQueue = new LinkedList<WriteRequest>();
	// 设备协议类型
	private ProtocolType deviceType;
	// 特征值通知已开启 (ENABLE_DONE)
	boolean characteristicsEnabled;
	// 是否已取消重新连接
	private boolean reconnectCanceled;
	// 连接过程的回调接口
	private ConnectCallback connectCallback = new SyncConnectHandler(this);

	// 数据接收的回调接口
	private CipherCallback dataListener = new SyncDataHandler(this);

	// 重发任务
	Runnable reconnectTask = new ResendTask(this);

	/**
	 * 终止重新发送
	 */
	final void cancelResend() {
		// Removes only the pending reconnectTask, a ResendTask built on this session, from the
		// handler; when handler is null nothing is logged or cancelled.
		if (handler != null) {
			String messgaeFormat = "cancel resend";
			printLog(createLog(deviceMac, messgaeFormat, LogMessageType.Warning_Message, null, true));
			// 清除重发任务
			handler.removeCallbacks(reconnectTask);
		}
	}

	// 用设备地址与密钥异或，补足12位
	String computeXorKey(String xorKey, String macAddress) {
		// Colons are stripped so the address parses as one 48-bit hex number, e.g.
		// 00:00:00:00:00:0F becomes 0xF; a key of 3 then gives 0xF ^ 0x3 = 0xC, Long.toHexString
		// yields "c", and leftPad widens it to 12 characters. Non-hex text in either input makes
		// Long.parseLong throw NumberFormatException. The local logonKey shadows the field, so the
		// result is only returned, not stored.
		String mac = macAddress.replace(":", "");
		long macValue = Long.parseLong(mac, 16);
		long loginkey = Long.parseLong(xorKey, 16);
		String logonKey = Long.toHexString(macValue ^ loginkey);
		return ByteUtils.leftPad(logonKey, 12);
	}

	public SyncDeviceConnection(String macAddress, LsDeviceInfo device, Context context) {
		// super(macAddress) must run first; init then binds the device info and context before the
		// reconnect counter and the pending read and write slots are reset, so a new session
		// starts with no reconnects and nothing in flight.
		super(macAddress);
		super.init(macAddress, device, context);
		this.reconnectCount = 0;
		this.callService = false;
		this.pendingRead = null;
		this.pendingWrite = null;
	}

	/**
	 * 回调数据包
	 * 
	 * @param packet
	 */
	private void callBackPacket(DataPackage packet) {
		if (packet == null) {
			String message = "failed to call back data package,is null...";
			printLog(createLog(deviceMac, message, LogMessageType.Warning_Message, null, true));
		} else {
			// The hex command code is mapped to a CommandType2; packets that map to EXCEPTION are
			// logged and dropped instead of reaching the callback.
			CommandType2 commandType = DataCommandParser.parseCommand(packet.getCommandCode());
			if (commandType == CommandType2.EXCEPTION) {
				String message = "failed to call back data package,has exception...";
				printLog(createLog(deviceMac, message, LogMessageType.Warning_Message, null, true));
				return;
			}
			String hex = packet.getData();
			if (getCallback() != null) {
				getCallback().onPacketReceived(deviceInfo, hex, commandType);
			}
		}
	}

	/**
	 * 用于处理底层返回的可以获取的数据执行下一步，当前的定义是登录成功中，登录失败中，成功连接设备中，开始同步数据
	 *
	 * @param nextFlow
	 */
	void handleFlow(DfuStep nextFlow) {
		// A null step is ignored. Steps with nothing to send either recurse into
		// handleFlow(getNextStep()) to move ahead or only log, and any step not listed in this
		// switch ends the session with CloseReason.CANCEL.
		if (nextFlow == null) {
			return;
		}
		switch (nextFlow) {
			case RECEIVE_INIT:
				break;
			case WRITE_AUTH_RESPONSE: {
				DeviceLogger.log(this, "Reply logon request..........", 3);
				// The authentication reply carries logonKey and is encoded by packetBuilder before
				// going to WRITE_UUID, so packetBuilder must already exist, which connect and
				// connectDevice set up.
				byte[] response = CommandBuilder.buildDeviceAuthPacket(true, logonKey, 0);
				sendPacket(packetBuilder.encode(response), BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID);
				break;
			}
			// 读取设备信息
			case READ_DEVICE_INFO:
				// Device info characteristics are read once per session object: deviceInfoCached
				// is set in the feature step, so later reconnects take the cached branch and go
				// straight to the next step.
				if (this.needReadDeviceInfo() && !deviceInfoCached) {
					super.readCharacteristics(DeviceCommandPolicy.DEVICE_INFO_IDS);
				} else if (deviceInfoCached) {
					String message = "R<<cache deviceInfo=" + deviceInfo;
					printLog(createLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
					handleFlow(getNextStep());
				} else {
					handleFlow(getNextStep());
				}
				break;
			// 读取功能信息
			case READ_FEATURE_INFO:
				// The device info is marked cached on entering this step; the feature
				// characteristic A641 is read only while featureInfo is still null.
				deviceInfoCached = true;
				if (this.needReadDeviceInfo() && featureInfo == null) {
					List<String> list = new ArrayList<String>();
					list.add("A641");
					readCharacteristics(list);
				} else if (featureInfo != null) {
					String message = "R<<cache feature=" + featureInfo;
					printLog(createLog(deviceMac, message, LogMessageType.Warning_Message, null, false));
					handleFlow(getNextStep());
				} else {
					handleFlow(getNextStep());
				}
				break;
			// 开启特征值通知
			case SET_INDICATE_FOR_CHARACTERISTICS: {
				// Authentication, init info and notification state from an earlier attempt are
				// cleared before notifications are enabled, so RECEIVE_AUTH and
				// WRITE_INIT_RESPONSE act only on what this connection sets.
				this.pendingPacket = null;
				this.authReady = false;
				this.initInfo = null;
				this.characteristicsEnabled = false;
				boolean enable = super.enableCharacteristics(null, deviceProfile.getCharacteristics());
				String message = "enable characteristic >>" + enable;
				printLog(createLog(deviceMac, message, LogMessageType.Warning_Message, null, true));
				break;
			}
			// 收到认证，回复确认
			case RECEIVE_AUTH:
				// The ACK is written only when the auth request is flagged ready and notifications
				// are enabled; if either flag is still false this step sends nothing.
				if (this.authReady && this.characteristicsEnabled) {
					writeAck(true);
				}
				break;
			// 写入初始化信息
			case WRITE_INIT_RESPONSE:
				// Each field goes into the reply only when the device's init config asks for it;
				// with a null initInfo nothing is sent and only a warning is logged.
				if (initInfo != null) {
					DeviceInitResponse info_ = new DeviceInitResponse();
					if (initInfo.needPacketSize()) {
						// 20 bytes is the packet size reported back, the same as the default BLE
						// ATT payload for a 23-byte MTU.
						info_.setPacketSize(20);
					}
					if (initInfo.needUtc()) {
						// UTC is sent as whole seconds since 1970, narrowed to int.
						int ts = (int) (System.currentTimeMillis() / 1000);
						info_.setUtc(ts);
					}
					if (initInfo.needCityCode()) {
						// The city code is turned into hex text by IntCodec.toHex and parsed back
						// with radix 16 into the int the init response carries.
						int cityCode = Integer.parseInt(IntCodec.toHex(CommonUtils.getCityCode()), 16);
						info_.setCityCode(cityCode);
					}
					if (initInfo.needTime()) {
						info_.setTime(IntCodec.getYear(), IntCodec.getMonth(), IntCodec.getDay(), IntCodec.getHour(),
								IntCodec.getMinute(), IntCodec.getSecond());
					}
					byte[] response = CommandBuilder.buildDeviceInitResponsePacket(info_);
					sendPacket(packetBuilder.encode(response), BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID);
				} else {
					String msg = "device init info ? null";
					printLog(createLog(deviceMac, msg, LogMessageType.Warning_Message, null, true));
				}
				break;
			// 开始测量
			case START_MEASURE_DATA: {
				DeviceLogger.log(this, "start measure data request..........", 3);
				byte[] content = CommandBuilder.buildMeasureSettingPacket(0, true);
				sendPacket(packetBuilder.encode(content), BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID);
				break;
			}
			case WAITING_TO_RECEIVE_DATA:
				DeviceLogger.log(this, "waiting to receive the measure data ...", 2);
				break;
			default:
				DeviceLogger.log(this, "Error,failed to handle next working flow..." + getStatusInfo(), 3);
				this.stopWithReason(CloseReason.CANCEL);
				break;
		}
	}

	/**
	 * 发送指令
	 *
	 * @param request
	 *            写入请求
	 */
	void sendCommand(WriteRequest request) {
		// A null request is ignored. This goes straight to BaseBleSession.writeData, so the
		// request is not added to commandQueue again, and runNextTask then starts the write.
		if (request != null) {
			super.writeData(request.getData(), request.getServiceUuid(), request.getCharacteristicUuid(),
					request.getWriteType(), request.getCommandType(), request.getResponseType());
			runNextTask();
		}
	}

	void writeAck(boolean rst) {
		// The ACK targets ACK_UUID, which writeData lets bypass commandQueue, so an
		// acknowledgement is never held behind a queued command.
		DeviceLogger.log(this, "write ack", 3);
		byte[] response = packetBuilder.buildAck(rst);
		sendPacket(response, BleUuids.SERVICE_UUID, BleUuids.ACK_UUID);
	}


	/**
	 * 发送指令至设备 circle
	 *
	 * @param circleWriteCharBytes
	 *            数据包
	 * @param serviceUUID
	 *            服务的唯一标识
	 * @param characterUUID
	 *            特征值的唯一标识
	 */
	@SuppressLint("InlinedApi")
	private void sendPacket(byte[] circleWriteCharBytes, UUID serviceUUID, UUID characterUUID) {
		// Flow replies use write type 1 with UNKNOWN command and response types; runNextTask
		// follows right after queuing so the base class starts the write.
		writeData(circleWriteCharBytes, serviceUUID, characterUUID, 1, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
		runNextTask();
	}

	/**
	 * 发送指令至设备
	 * 
	 * @param circleWriteCharBytes
	 *            数据包
	 * @param receive
	 *            是否返回数据
	 * @param callType
	 *            命令类型
	 * @param type
	 *            数据类型
	 */
	@SuppressLint("InlinedApi")
	synchronized private void sendPacket(byte[] circleWriteCharBytes, boolean receive, CommandType2 callType,
			PacketResponseType type) {
		// Push commands always target WRITE_UUID with write type 2 and carry their command and
		// expected response type into the WriteRequest.
		writeData(circleWriteCharBytes, BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, 2, callType, type);
		runNextTask();
	}

	/**
	 * 发送推送数据
	 *
	 * @param info
	 *            推送指令
	 */
	synchronized private void handlePushCommand(ConnectionEvent info) {
		CommandType2 commandType = info.getCommand();
		// Permission is looked up from protocolType, the current syncScope and the command.
		boolean permission = DeviceCommandPolicy.hasPermission(protocolType, syncScope, commandType);
		if (permission) {// 有权限
			if (CommandType2.PUSH_ANCS_MESSAGE == commandType) {
				// ANCS message data is sent as given, without packetBuilder.encode, while every
				// other permitted push command is encoded first.
				sendPacket(info.getData(), true, commandType, PacketResponseType.RESPONSE_CALL_MESSAGE);
			} else {
				byte[] packetData = packetBuilder.encode(info.getData());
				PacketResponseType responseType = PacketResponseType.RESPONSE_PUSH_COMMAND;
				// QUERY_DEVICE_CONFIG_INFO expects a query response; all other encoded commands
				// expect RESPONSE_PUSH_COMMAND.
				if (CommandType2.QUERY_DEVICE_CONFIG_INFO == commandType) {
					responseType = PacketResponseType.RESPONSE_QUERY_MESSAGE;
				}
				sendPacket(packetData, false, commandType, responseType);
			}
		} else {
			String messagePolicy = "no permission to write push command to device with protocol =" + protocolType;
			printLog(createPrintLog(messagePolicy, 1));
			// A refused command is reported to the push listener with result code 8 and nothing is
			// written.
			getPushListener().onPushResult(deviceMac, commandType, 8);
		}
	}

	/**
	 * 连接状态
	 * 
	 * @param status
	 *            状态参数
	 */
	void notifyConnectionState(ConnectionStatus status) {
		// The state is always stored first; only the callbacks below depend on which status
		// arrived.
		updateConnectionState(status);
		if (ConnectionStatus.CONNECTED_FAILED == status || ConnectionStatus.DISCONNECTED == status) {
			if (getCallback() != null) {
				getCallback().onAvailabilityChanged(deviceMac, Availability.UNAVAILABLE);
			}
			// 如果正在同步
			if (connectStatus == ConnectStatus.SYNCING) {
				// A failure while syncing during the CONNECT_DEVICE or
				// SET_INDICATE_FOR_CHARACTERISTICS step returns here, so listeners learn the
				// device is unavailable but get no onConnectionStateChanged for it.
				if (currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS
						|| currentStep == DfuStep.CONNECT_DEVICE) {
					return;
				}
			}
		}

		// Statuses other than these three are stored without any connection-state callback.
		if (ConnectionStatus.CONNECTED_SUCCESS == status || ConnectionStatus.DISCONNECTED == status
				|| ConnectionStatus.CONNECTED_FAILED == status) {
			if (getCallback() != null) {
				getCallback().onConnectionStateChanged(getDeviceKey(), status, this);
			}
		}

	}

	/**
	 * 结束当前连接,同步完成以后，或者设备断开连接以后
	 */
	@SuppressLint("NewApi")
	void stopWithReason(CloseReason reason) {
		// Timeout and resend tasks are cancelled and reconnectCount reset to 0 before the close
		// work below.
		super.cancelTimeoutTask();
		cancelResend();
		reconnectCount = 0;
		if (getCallback() != null) {
			getCallback().onAvailabilityChanged(deviceMac, Availability.UNAVAILABLE);
		}

		// With REQUEST, handleClose is skipped; stop calls closeGatt itself before passing
		// REQUEST, and reconnectAfterDisconnect passes it once the flow has reached its last step.
		if (CloseReason.REQUEST != reason) {
			this.handleClose(reason);
		}
		// The address is removed from PedometerCache for every reason, matching the update made in
		// connect(mac, ...).
		PedometerCache.getInstance().remove(deviceMac);
	}

	/**
	 * 取消当前连接
	 */
	@Override
	public void stop() {
		// The registry entry is removed before timers, resends and queued commands are dropped and
		// GATT is closed, then the shared cleanup in stopWithReason runs.
		ConnectionRegistry.getInstance().remove(deviceMac);
		super.cancelTimeoutTask();
		// 取消重发
		cancelResend();
		// 清除指令队列
		clearTaskQueue();
		// 关闭连接
		super.closeGatt();
		this.stopWithReason(CloseReason.REQUEST);
	}

	/**
	 * 底层断开连接后重新连接，并设置各个参数
	 */
	@Override
	protected void reconnectDevice() {
		try {
			// 判断蓝牙是否正常
			if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
				if (BleManager.bluetoothState == 255) {
					String message = "bluetooth state reset=" + BleManager.bluetoothState + "; init reconnect["
							+ deviceMac + "]";
					printLog(createLog(deviceMac, message, LogMessageType.Reconnect_Message, null, true));
					reconnectAfterDisconnect();
				}
				String msgFrm = "failed to reconnect device,bluetooth unavailiable="
						+ BleManager.bluetoothState;
				this.printLog(createErrorLog(deviceMac, msgFrm, LogMessageType.Reconnect_Message, null, false));
			}// 针对是连接还是自动重做连接有一些区别
			else {
				// 关闭指令发送任务,清除所有连接任务节点
				clearTasks();
				// 刷新次数计数
				reconnectCount++;
				String message = "reconnect syncing device[" + deviceMac + "]; count" + reconnectCount;
				DeviceLogger.log(this, message, 1);
				LogRecorder.getInstance().record(deviceMac, LogMessageType.Reconnect_Message, true, message, null);

				// A fresh data-sync protocol queue is built for each attempt. connectDevice and
				// connect both refuse unless connectStatus is FREE, which reconnectAfterDisconnect
				// and onConnectTimeout set before scheduling reconnectRunnable.
				Queue protocols = ProtocolStacks.getDataSyncQueue(deviceInfo);
				// 获取设备
				BluetoothDevice device = BluetoothManager2.getInstance().getRemoteDevice(deviceMac);

				// Without a BluetoothDevice the address-based connect is used, which validates the
				// address format and keeps the existing syncScope.
				if (device != null) {
					connectDevice(device, protocols, callService, ConnectStatus.SYNCING);
				} else {
					connect(deviceMac, protocols, ConnectStatus.SYNCING);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogRecorder.getInstance().record(deviceMac, LogMessageType.Warning_Message, false,
					"failed to reconnect device,has exception...", null);
		}
	}

	/**
	 * 重新发送连接任务
	 */
	@Override
	protected void onConnectTimeout() {
		try {
			// A timeout while already connected is refused, so a live link is not torn down.
			if (ConnectionStatus.CONNECTED_SUCCESS == connectionState) {
				String mssageFormat = "no permission to cancel device connection,state=" + connectionState;
				printLog(createWarningLog(deviceMac, mssageFormat, LogMessageType.Warning_Message, null, true));
			} else if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {// 蓝牙不可用
				String mssageFormat = "unhandle connection request,bluetooth status error..";
				printLog(createErrorLog(deviceMac, mssageFormat, LogMessageType.Warning_Message, null, false));
			} else {
				// 断开连接
				disconnectGatt();
				// 停止任务
				stopTasks();
				// 连接状态设置成空闲
				connectStatus = ConnectStatus.FREE;
				// 线程停留睡眠一段时间后，重新连接
				try {
					this.reconnectCanceled = false;
					// Thread.sleep blocks the calling thread for five seconds before the retry is
					// posted; reconnectCanceled is reset just before, so only a cancel during the
					// sleep stops it, and a null protocolQueue stops it too.
					Thread.sleep(5000);
					if (null != protocolQueue && !reconnectCanceled) {
						handler.post(reconnectRunnable);
					}
				} catch (InterruptedException e) {
					LogRecorder.getInstance().record(deviceMac, LogMessageType.Warning_Message, false,
							"failed to reconnect device,has excception when thread sleep...", null);
					e.printStackTrace();
					if (null != protocolQueue && !reconnectCanceled) {
						// If the sleep is interrupted, the same five-second wait is handed to the
						// handler with postDelayed instead.
						handler.postDelayed(reconnectRunnable, 5000);
					}
				}
			}
		} catch (Exception e) {
			printLog(createWarningLog(deviceMac, "faield to handle connection time out,has exception...",
					LogMessageType.Warning_Message, null, false));
			e.printStackTrace();
		}

	}

	/**
	 * 与设备断开连接后，结束同步或重新连接
	 */
	// the flow ran to its end
	boolean isSyncComplete() {
		return currentStep == DfuStep.WAITING_TO_RECEIVE_DATA;
	}

	// Completion is judged only by currentStep: at WAITING_TO_RECEIVE_DATA the session ends with
	// REQUEST, which skips handleClose, and the command queue is cleared.
	protected void reconnectAfterDisconnect() {
		if (isSyncComplete()) {
			stopWithReason(CloseReason.REQUEST);
			clearTaskQueue();
		}// 数据未同步完成
		else if (null != protocolQueue) {
			// Otherwise, with a protocol queue still set, tasks and resends stop, the abnormal
			// disconnect is recorded with the current status, and the same five-second retry as in
			// onConnectTimeout follows; with a null protocolQueue nothing happens.
			stopTasks();
			cancelResend();
			LogRecorder.getInstance().record(deviceMac, LogMessageType.Abnormal_Disconnect, true, getStatusInfo(), null);
			// 连接状态设置成空闲
			connectStatus = ConnectStatus.FREE;
			// 线程停留睡眠一段时间后，重新连接
			try {
				this.reconnectCanceled = false;
				Thread.sleep(5000);
				if (null != protocolQueue && !reconnectCanceled) {
					handler.post(reconnectRunnable);
				}
			} catch (InterruptedException e) {
				LogRecorder.getInstance().record(deviceMac, LogMessageType.Warning_Message, false,
						"failed to reconnect device,has excception when thread sleep...", null);
				e.printStackTrace();
				if (null != protocolQueue && !reconnectCanceled) {
					handler.postDelayed(reconnectRunnable, 5000);
				}
			}
		}
	}

	/**
	 * 返回设备ID
	 */
	@Override
	public String getDeviceId() {
		return deviceMac;
	}

	/**
	 * 连接设备
	 *
	 * @param device
	 *            设备
	 * @param protocols
	 *            协议参数
	 * @param callService
	 *            是否需要回调服务
	 * @param cStates
	 *            连接参数
	 */
	@Override
	public void connectDevice(BluetoothDevice device, Queue protocols, boolean callService, ConnectStatus cStates) {
		// Requests are accepted only while connectStatus is FREE and device, its address and
		// protocols are all non-null; a rejected request is only logged.
		if (ConnectStatus.FREE != connectStatus) {
			String message = "failed to send connect device request,status error=" + connectStatus;
			printLog(createLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
		} else if (device == null || device.getAddress() == null || protocols == null) {
			String message = "failed to send connect device request with BluetoothDevice=" + device;
			printLog(createLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
		} else {
			// Each accepted request starts with full scope and a new CipherCodec bound to this
			// address and dataListener, replacing any codec from an earlier attempt.
			syncScope = SyncScope.ALL;
			packetBuilder = new CipherCodec(device.getAddress(), this.dataListener);
			this.callService = callService;
			this.pendingPacket = null;
			this.characteristicsEnabled = false;
			// ProtocolType.valueOf needs the stored protocol type to be an exact enum constant
			// name and throws IllegalArgumentException otherwise.
			deviceType = (ProtocolType.valueOf(deviceInfo.getProtocolType()));
			// 判断是否需要回调服务执行数据同步
			if (ProtocolType.WECHAT_CALL_PEDOMETER == deviceType
					|| ProtocolType.WECHAT_PEDOMETER == deviceType) {
				// Only the two WeChat pedometer types called from the service narrow the scope to
				// CALL_SERVICE; other devices keep ALL whatever callService is.
				if (callService) {
					syncScope = SyncScope.CALL_SERVICE;
				}
			}
			super.connect(device.getAddress(), protocols, connectCallback, cStates);
		}

	}

	// msg.arg1 selects the payload: 3 for voltage bytes, 1 for a DataPackage to forward, 4 for a
	// DataPackage holding a measurement; messages with a null obj are ignored.
	@Override
	protected void handleMessage(Message msg) {
		if (msg != null && msg.obj != null) {
			// 电量数据
			if (3 == msg.arg1) {
				byte[] voltageBytes = (byte[]) msg.obj;
				// 电量
				int voltage = Math.round(DataConverter.parseVoltage(voltageBytes).getValue() * 1000);
				if (voltageCallback != null) {
					String info = "call back voltage value >> " + voltage
							+ ", flag=" + StatusFlagHelper.describe(0);
					LogRecorder.getInstance().record(deviceMac, LogMessageType.Data_Parse, true, info, null);
					// 回调监听
					voltageCallback.onVoltageData(voltageBytes, 0, 0, voltage);
					// The listener is cleared after one delivery, so each readVoltage call gets at
					// most one result.
					voltageCallback = null;
				}

			}
			// 回调数据包
			else if (1 == msg.arg1) {
				callBackPacket((DataPackage) msg.obj);
			}
			// 回调测量数据
			else if (4 == msg.arg1) {
				DataPackage packet = (DataPackage) msg.obj;
				// The command code is hex text, e.g. "0A" gives 10 for CommandType2.fromCode;
				// getCallback() is used here without a null check, so a callback must be set.
				CommandType2 commandType = CommandType2.fromCode(Integer.parseInt(packet.getCommandCode(), 16));
				DeviceMeasure data = DataConverter.parseMeasureData(commandType,
						ByteUtils.hexToBytes(packet.getData()), deviceInfo);
				getCallback().onMeasureDataReceived(deviceInfo, data, commandType);
			}
		}

	}

	@Override
	public void setCallback(DeviceCallback callback) {
		this.callback = callback;
	}

	/**
	 * 推送设备的指令
	 *
	 * @param info
	 *            推送指令
	 */
	@Override
	public void onConnectionEvent(ConnectionEvent info) {
		// Events without a command are dropped silently.
		if (info == null || info.getCommand() == null) {
			return;
		}
		String message = "on push command notify with obj >>" + info.toString();
		printLog(createPrintLog(message, 3));
		// Push commands are written only on an established link; otherwise the push listener gets
		// result code 7 and nothing is sent.
		if (ConnectionStatus.CONNECTED_SUCCESS == this.connectionState) {
			handlePushCommand(info);
		}// 保存推送数据到本地
		else {
			this.getPushListener().onPushResult(deviceMac, info.getCommand(), 7);
		}
	}

	/**
	 * 读取设备电量
	 */
	public void readVoltage(MeasureListener listener) {
		// A null listener is ignored. Each refusal below answers at once with null data and -1 for
		// every number.
		if (listener == null) {
			return;
		}
		if (getConnectionState() != ConnectionStatus.CONNECTED_SUCCESS) {
			String message = "failed to read device voltage,status error >> " + getConnectionState();
			printLog(createLog(deviceMac, message, LogMessageType.Read_Character, null, false));
			listener.onVoltageData(null, -1, -1, -1);
		} else if (currentStep != DfuStep.WAITING_TO_RECEIVE_DATA) {// 是否最初的初始化数据
			String message = "failed to read device voltage,flow >> " + currentStep;
			printLog(createLog(deviceMac, message, LogMessageType.Read_Character, null, false));
			listener.onVoltageData(null, -1, -1, -1);
		} else {
			List<String> list = new ArrayList<String>();
			list.add("A640");
			if (!readCharacteristics(list)) {// 是否读取成功
				String message = "failed to read device voltage,unsupported...";
				printLog(createLog(deviceMac, message, LogMessageType.Read_Character, null, false));
				listener.onVoltageData(null, -1, -1, -1);
			} else {
				// The listener is stored only after the read of A640 was accepted, and
				// handleMessage delivers the arg1 3 result to it; a second call before the answer
				// replaces the first listener.
				voltageCallback = listener;
				this.runNextTask();
			}
		}

	}

	@Override
	public void connect(String mac, Queue protocols, ConnectStatus status) {
		// Same FREE-status gate as connectDevice; BluetoothAdapter.checkBluetoothAddress also
		// requires the colon-separated upper-case form such as 00:11:22:AA:BB:CC.
		if (ConnectStatus.FREE != connectStatus) {
			String message = "failed to send connect device request,status error="+connectStatus;
			printLog(createLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
		} else if (!BluetoothAdapter.checkBluetoothAddress(mac) || protocols == null) {
			String message = "failed to send connect device request with address="+mac;
			printLog(createLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
		} else {
			// Unlike connectDevice this path leaves syncScope and callService as they were and
			// records the address in PedometerCache before connecting.
			packetBuilder = new CipherCodec(mac, this.dataListener);
			this.pendingPacket = null;
			this.characteristicsEnabled = false;
			deviceType = (ProtocolType.valueOf(deviceInfo.getProtocolType()));
			// 更新 mac cache
			PedometerCache.getInstance().update(mac);
			super.connect(mac, protocols, this.connectCallback, status);
		}
	}

	// 将 命令 加入到队列当中，顺序执行 指令；
	@Override
	protected synchronized void writeData(byte[] circleWriteCharBytes, UUID serviceUUID, UUID characterUUID, int writeType,
			CommandType2 callType, PacketResponseType type) {
		// The head of commandQueue is the command in flight: a request is written at once only
		// when the queue was empty and is queued either way, so later ones wait behind it, while
		// ACK writes skip the queue. Two pushes in a row send the first immediately and leave the
		// second queued.
		WriteRequest request = new WriteRequest(circleWriteCharBytes, serviceUUID, characterUUID, writeType, callType,
				type);
		// 非确认
		if (!characterUUID.equals(BleUuids.ACK_UUID)) {
			// 执行发送
			if (commandQueue.size() == 0) {
				super.writeData(circleWriteCharBytes, serviceUUID, characterUUID, writeType, callType, type);
			} else{
				String message = "Current command queue has task.Added command to cache queue";
				printLog(createLog(deviceMac, message, LogMessageType.Warning_Message, null, false));
			}
			commandQueue.add(request);
		} else {
			super.writeData(circleWriteCharBytes, serviceUUID, characterUUID, writeType, callType, type);
		}
	}

	/**
	 * 返回当前连接状态
	 */
	@Override
	public ConnectionStatus getConnectionState() {
		return this.connectionState;
	}

	@Override
	public UpgradeState getUpgradeState() {
		// No upgrade is tracked by this session, so null is returned.
		return null;
	}

	@Override
	public int getReconnectCount() {
		return reconnectCount;
	}

	// Write and notify timeouts are ignored here; only read timeouts end the session.
	@Override
	protected void onWriteTimeout(BleTask task) {
	}

	@Override
	protected void onNotifyTimeout(BleTask task) {
	}

	// A read timeout with Bluetooth still on ends the session with CANCEL, which runs handleClose;
	// with Bluetooth off it is only logged.
	@Override
	protected void onReadTimeout(BleTask task) {
		// 读取数据失败
		printLog(createErrorLog(deviceMac, "failed to read character,times out....", LogMessageType.Read_Character, null, false));
		// 获取蓝牙状态
		if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
			String mssageFormat = "unhandle read character request,bluetooth status error..";
			printLog(createErrorLog(deviceMac, mssageFormat, LogMessageType.Warning_Message, null, false));
		} else {
			stopWithReason(CloseReason.CANCEL);
		}		
	}

}
