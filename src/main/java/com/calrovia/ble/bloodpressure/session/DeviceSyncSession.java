/*
 * Runs one Bluetooth LE sync session for a device. It carries a connection from GATT connect,
 * through a queue of DfuStep workflow steps, to the point where measurement data is received and
 * pushes can be written. Inbound traffic arrives through the GATT and transport callbacks: A5
 * packets go to handleDataPackage, WeChat-style packets to handleWechatResponse, and parsed
 * results pass through handleMessage to the session listener or the push callback. Outbound
 * packets are queued as write tasks and leave when executeNextTask runs, so the flags that connect
 * and connectDevice reset (writeEnabled, authReceived, indicateEnabled, packetProtocol) decide
 * when queued data is sent. Failed or timed-out connections go through retryConnection,
 * onConnectTimeout and reconnectDevice, which wait five seconds and then post reconnectTask unless
 * the retry was cancelled.
 */
package com.calrovia.ble.bloodpressure.session;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.BleManager;
import com.calrovia.ble.ErrorCallback;
import com.calrovia.ble.MeasureListener;
import com.calrovia.ble.TransferListener;
import com.calrovia.ble.bean.CallMessageData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.SportsModeInfo;
import com.calrovia.ble.bean.StatusFlagHelper;
import com.calrovia.ble.bean.Voltage;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CallStatus;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.GpsState;
import com.calrovia.ble.bean.enums.HeartRateSyncAction;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SportMode;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.dispatch.CallServiceChecker;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.core.log.model.TimedCallRequest;
import com.calrovia.ble.core.upgrade.UpgradeService;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.protocol.codec.PacketBuilder;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.device.response.ResponsePacket;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.protocol.BleCommandCodec;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.DataConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({ "DefaultLocale", "InlinedApi" })
public class DeviceSyncSession extends BaseBleSession {
	// Protocol family that picks the write characteristic in sendPacket and the branch taken for
	// pushes, pending-write reporting and calls-remind handling; it is compared against A5 and the
	// WeChat variants.
	ProtocolType protocolType;
	/** 是否启用连接App服务 */
	private boolean callServiceEnabled;
	/** 是否启用数据同步 */
	private boolean dataSyncEnabled;
	/** 微信回复标志 */
	boolean authReceived;
	// Encoder that connect and connectDevice rebuild for each connection, bound to the device
	// address and transportCallback; it wraps reply and push payloads with a device code and the
	// current packetProtocol.
	PacketBuilder packetBuilder;
	// Last A5 packet accepted by handleDataPackage; the WRITE_AUTH_RESPONSE step reads its device
	// code.
	DataPackage currentPacket;
	private SportsModeInfo sportsModeInfo;
	// Set from the device info's protocol name by ProtocolType.valueOf on each connect, so a name
	// matching no constant throws IllegalArgumentException there; connectDevice uses it to choose
	// the CALL_SERVICE scope.
	ProtocolType connectProtocol;
	// Set when the WeChat init packet (command id 10003) arrives, and cleared on every connect
	// attempt.
	boolean initConfirmed;
	// Raised when data sync subscribes characteristics. ANCS and call-message pushes are refused
	// while it is false. resetConnectionState reports UNAVAILABLE only when it was true, and
	// clears it so the report happens once.
	boolean indicateEnabled;
	/** 当前升级状态 */
	UpgradeState upgradeStatus;
	/** 当前注册升级文件, 外发升级使用 */
	File upgradeFile;
	/** 当前注册升级监听,外界设备升级使用 */
	TransferListener upgradeListener;

	/** 升级过程重启后是否跳过一次过程 */
	boolean reconnectSkipped;
	// Handed to UpgradeService whenever this session starts an upgrade, so upgrade progress comes
	// back through this session.
	private TransferListener upgradeCallback = new UpgradeCallbackImpl(this);

	// One-shot listener for the pending heart-rate subscribe or unsubscribe; notifyHeartRateSync
	// answers it once and then clears it.
	private ErrorCallback heartRateCallback;

	// GATT callback passed to connectGatt on each connect.
	private ConnectCallback syncCallback = new GattCallbackHandler(this);

	// Callback given to each DataCommandParser this session creates.
	CipherCallback transportCallback = new ProtocolHandler(this);
	// Listener waiting for the battery read started by readVoltage; handleMessage or onReadTimeout
	// answers it once and sets it back to null.
	private MeasureListener voltageCallback;
	/** 上一次读取电池电量 */
	private Voltage lastBatteryReading;

	/** 实时数据同步处理 */
	HeartRateSyncAction heartRateSyncAction;
	/** 最近一帧的协议 (A5 为 "AA01") */
	String packetProtocol;
	/** 设备可以接收推送 */
	boolean writeEnabled;
	/** 最近一帧的序号 */
	int sequence;
	/** 会话所在的线程, 重连在其上进行 */
	final Thread workerThread = handler.getLooper().getThread();
	/** 重连已取消 */
	boolean reconnectCancelled;

	// connect and connectDevice reset this state to UNKNOWN, and upgradeDevice sets UPGRADING.
	@Override
	public UpgradeState getUpgradeState() {
		return upgradeStatus;
	}

	// Both super(key) and super.init run before the fields are cleared. Heart-rate sync starts as
	// UNKNOWN, so the first syncRealtimeHeartRate call cannot take the already-in-that-state
	// shortcut.
	public DeviceSyncSession(String key, LsDeviceInfo lsDeviceInfo,
			Context context) {
		super(key);
		super.init(key, lsDeviceInfo, context);
		reconnectCount = 0;
		this.callServiceEnabled = false;
		this.cachedRequest = null;
		this.cachedResponse = null;
		this.indicateEnabled = false;
		this.lastBatteryReading = null;
		this.heartRateSyncAction = HeartRateSyncAction.UNKNOWN;
	}

	// Chooses among three outcomes after a connection is lost. It stops for good when
	// shouldStopReconnect says so, hands the device back for rescanning when canReconnect refuses,
	// or schedules a new attempt. The last path blocks the calling thread for five seconds before
	// posting reconnectTask to workHandler, and setting reconnectCancelled during that pause stops
	// the post.
	final void retryConnection() {
		// 需要停止重连时取消连接
		if (this.shouldStopReconnect()) {
			// 取消连接
			resetConnectionState(CloseReason.REQUEST);
			// 取消连接,恢复到进来同步的状态
			restoreSyncState();
			// 处理升级
			if (!DeviceCommandPolicy.getInstance().isCustomUpgrade(upgradeFile)) {
				// 检测是否升级操作
				if (UpgradeState.UPGRADING == this.upgradeStatus
						&& upgradeListener != null) {
					// Only an upgrade outside the custom path is resumed here, and only if
					// upgradeDevice left it UPGRADING with a listener.
					printLog(warnLog(this.deviceMac, "send upgrade notification from sync worker...", LogMessageType.Upgrade_Message, null,
							true));
					UpgradeService.getInstance().startUpgrade(this.deviceMac, upgradeFile, upgradeCallback);
				}
			}
		} else {
			// canReconnect gets the same arguments here as in reconnectDevice, so both paths give
			// up on the same condition.
			boolean doReconnect = super.canReconnect(5, 3);
			if (!doReconnect) {
				// REQUEST as the close reason skips notifyClosed in resetConnectionState; the
				// listener hears of it through onResumeScanning instead.
				String content = "resume scanning=" + reconnectCount + "; lastCacheTime:"
						+ getLastCacheTime() + "; from[" + this.deviceMac + "]";
				printLog(warnLog(this.deviceMac, content, LogMessageType.Cancel_Reconnect, null,
						true));
				// 取消连接
				resetConnectionState(CloseReason.REQUEST);
				// 取消连接,恢复到进来同步的状态
				restoreSyncState();
				// 通知上层重新执行同步
				getSessionListener().onResumeScanning(deviceInfo, this);
			} else {
				if (workerThread != null) {
					// 其他状态下，初始化重连
					initReconnect();
					// The disconnect is recorded with the current working status before
					// connectStatus goes back to FREE. connect and connectDevice reject any call
					// made while it is not FREE, so the reconnect posted below depends on this
					// reset.
					LogRecorder.getInstance().record(this.deviceMac,
							LogMessageType.Abnormal_Disconnect, true,
							getWorkingStatus(), null);
					// 设置重连状态可用
					connectStatus = ConnectStatus.FREE;
					try {
						// Cleared before the pause, so only a cancellation raised during these
						// five seconds suppresses the post.
						this.reconnectCancelled = false;
						Thread.sleep(5000);
						if (workerThread != null && !this.reconnectCancelled) {//检测是否需要重连设备
							super.workHandler.post(reconnectTask);
						}
					} catch (InterruptedException e) {
						LogRecorder
								.getInstance()
								.record(this.deviceMac,
										LogMessageType.Warning_Message,
										false,
										"failed to reconnect device,has excception when thread sleep...",
										null);
						e.printStackTrace();
						if (workerThread != null && !this.reconnectCancelled) {//检测是否需要重连设备
							// If the sleep is interrupted, the same five-second wait is handed to
							// workHandler with postDelayed rather than dropped.
							super.workHandler.postDelayed(reconnectTask, 5000);
						}
					}
				}
			}
		}
	}

	// Empties the write queue when a connection is reset. Pending push writes get code 24 through
	// the push callback so their callers receive a result, and clearWriteTasks runs afterwards.
	// The loop removes exactly the number of tasks present at the start.
	private void flushPendingWrites() {
		Queue<BleTask> tasks = super.getWriteTasks();
		if (tasks == null || tasks.size() == 0) {
			return;
		}
		// 恢复当前写任务状态
		for (int i = 0, count = tasks.size(); i < count; i++) {
			BleTask task = tasks.remove();
			if (task == null) {
				continue;
			}
			GattOperation g = task.getOperation();
			// Only characteristic writes carry a packet to report; reads, subscriptions and other
			// operations are removed without any result.
			if (GattOperation.WRITE_CHARACTERISTIC == g) {
				ResponsePacket packet = task.getPacket();
				if (packet != null) {
					PacketResponseType responseType = packet.getResponseType();
					// A5 sessions report only writes tagged RESPONSE_PUSH_COMMAND, and the two
					// WeChat pedometer types report only alarm-clock pushes; other queued writes
					// end without a push result.
					if (ProtocolType.A5 == this.protocolType
							&& PacketResponseType.RESPONSE_PUSH_COMMAND == responseType) {
						this.getPushCallback().onPushResult(this.deviceMac, packet.getCmdCode(),
								24);
					} else if ((ProtocolType.WECHAT_CALL_PEDOMETER == this.protocolType || ProtocolType.WECHAT_PEDOMETER == this.protocolType)
							&& CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER == packet
									.getCmdCode()) {
						this.getPushCallback().onPushResult(this.deviceMac, packet.getCmdCode(),
								24);
					}
				}
			}
		}
		// 清理当前写任务包队列
		clearWriteTasks();
	}

	// Decodes a sports-mode notification and replies when required. For the "AA01" protocol the
	// first four hex characters of the payload are dropped before parsing, so "01021A..." is
	// parsed from "1A...". Status 1 with an aerobic mode sends no reply yet, and status 1 with any
	// other mode replies with the cached GPS state. Status 2 replies without a GPS state, and any
	// other status is left unanswered.
	private void handleSportsMode(DataPackage packet) {
		String data = packet.getData();
		if ("AA01".equalsIgnoreCase(packet.getProtocol())) {
			data = new String(packet.getData().substring(4));
		}
		this.sportsModeInfo = DataConverter.parseSportsMode(data);
		// A payload that DataConverter cannot parse leaves sportsModeInfo null and sends no reply.
		if (this.sportsModeInfo == null) {
			printLog(warnLog(this.deviceMac, "failed to parse sports mode,has exception...", LogMessageType.Warning_Message, null, false));
			return;
		}
		String deviceCode = packet.getDeviceCode();
		// IDLE状态
		if (this.sportsModeInfo.getStatus() == 1) {
			if (SportMode.AEROBIC_SPORT == this.sportsModeInfo.getSportMode()
					|| SportMode.AEROBIC_SPORT_12 == this.sportsModeInfo.getSportMode()
					|| SportMode.AEROBIC_SPORT_6 == this.sportsModeInfo.getSportMode()) {
				printLog(warnLog(this.deviceMac, "waiting for gps state and positioning confirm......", LogMessageType.Warning_Message,
						null, false));
			} else {
				GpsState gpsSate = PedometerCache.getInstance().getGpsState();
				String content = "response sport notify with gps status:" + gpsSate;
				printLog(warnLog(this.deviceMac, content, LogMessageType.Warning_Message, null, false));
				byte[] synResponse = CommandBuilder.buildSportsModeNotifyPacket(this.sportsModeInfo, gpsSate);
				// The reply is encoded with the device code of the packet being answered and the
				// protocol of the latest frame.
				synResponse = this.packetBuilder.encode(deviceCode, synResponse, this.packetProtocol);
				sendPacket(synResponse, false, CommandType2.PACKET_RESPONSE_COMMAND,
						PacketResponseType.RESPONSE_A5_DATA_CONFIRM);
			}

		} else if (this.sportsModeInfo.getStatus() == 2) {
			printLog(warnLog(this.deviceMac, "response sport status notify...", LogMessageType.Warning_Message, null, false));
			byte[] synResponse = CommandBuilder.buildSportsModeNotifyPacket(this.sportsModeInfo, null);
			synResponse = this.packetBuilder.encode(deviceCode, synResponse, this.packetProtocol);
			sendPacket(synResponse, false, CommandType2.PACKET_RESPONSE_COMMAND,
					PacketResponseType.RESPONSE_A5_DATA_CONFIRM);
		}
		
	}

	/*
	 * 唤醒处理下一个工作流流程
	 */
	void handleWorkflowStep(DfuStep step) {
		// Runs one workflow step; the GATT and packet handlers call back in here each time a step
		// finishes. A null step is only logged and leaves the workflow where it is.
		if (step == null) {
			printLog(warnLog(this.deviceMac,
					"failed to handle protocol step,is null",
					LogMessageType.Warning_Message, null, true));
			return;
		}
		switch (step) {
		case READ_DEVICE_INFO:
			// Reading device info needs no action here, so the method recurses straight into the
			// next step.
			handleWorkflowStep(nextStep());
			break;
		case SET_INDICATE_FOR_CHARACTERISTICS:
			// 重置连接状态
			packetProtocol = null;
			indicateEnabled = false;
			authReceived = false;
			writeEnabled = false;
			Queue<String> featureWriteTasks = null;
			// 当前同步作用范围
			if (CallServiceChecker.getInstance().isCallServiceEnabled(deviceMac)) {
				// The call-service checker can narrow the scope before the data-sync test below
				// decides which characteristics to enable.
				syncScope = SyncScope.CALL_SERVICE;
			}
			// 如果启用数据同步，设置同步通道
			if (this.dataSyncEnabled) {
				// With data sync on, the enable queue is built for USER_DEFINED scope and the
				// scope is then widened to ALL. Later policy checks in dispatchPushCommand
				// therefore see ALL, while only the user-defined characteristics were queued.
				syncScope = SyncScope.USER_DEFINED;
				featureWriteTasks = AddressUtils.createEnableQueue(deviceProfile.getServices(),
						this.syncScope);
				// 默认同步所有的特征值
				syncScope = SyncScope.ALL;
				this.indicateEnabled = true;
			} else {
				// 当前作用域
				if (SyncScope.CALL_SERVICE == syncScope
						|| SyncScope.USER_DEFINED == syncScope) {
					// 当前作用域
					featureWriteTasks = AddressUtils.createEnableQueue(deviceProfile.getServices(),
							this.syncScope);
				} else {
					// For the ALL scope no enable queue is built, and subscribeCharacteristics
					// receives null for both lists.
					featureWriteTasks = null;
				}
			}
			// 同步信息指令
			subscribeCharacteristics(null, featureWriteTasks);
			break;
		case WRITE_AUTH_RESPONSE:
			DeviceLogger.log(this, "Reply logon request..........", 3);
			// The auth reply payload "01" is built for the current frame protocol, then encoded
			// with the device code of currentPacket, so a packet must already have been handled by
			// handleDataPackage.
			byte[] synAuthys = CommandBuilder.buildAuthPacket("01", this.packetProtocol);
			String mac = this.currentPacket.getDeviceCode();
			synAuthys = this.packetBuilder.encode(mac, synAuthys, this.packetProtocol);
			// 返回包格式转换
			sendPacket(synAuthys, false, CommandType2.PACKET_RESPONSE_COMMAND,
					PacketResponseType.RESPONSE_A5_AUTH);
			break;
		// The WeChat auth frames were queued by handleWechatResponse when command 10001 arrived;
		// this step only starts sending them.
		case WRITE_AUTH_RESPONSE_FOR_WECHAT:
			executeNextTask();
			break;
		// Likewise, the time-sync frames queued on command 10003 are sent here.
		case WRITE_INIT_RESPONSE_FOR_WECHAT:
			executeNextTask();
			break;
		case WAITING_TO_RECEIVE_DATA:
			DeviceLogger.log(this, "waiting to receive the measure data ...", 2);
			break;
		// Any other step is treated as a flow error. The session closes with CANCEL, which reaches
		// notifyClosed because it is not REQUEST.
		default:
			DeviceLogger.log(this, "Error,failed to handle next working flow..." + getWorkingStatus(), 3);
			// 通知设备,不允许连接
			resetConnectionState(CloseReason.CANCEL);
			break;
		}
	}

	// Queues a call notification on the push characteristic. A ringing call becomes the packet
	// list built from the number; any other status becomes one fixed six-byte packet. The writes
	// start at once only when writeEnabled is set; otherwise they wait in the queue for the next
	// executeNextTask.
	private void sendCallMessage(String number,
			CallStatus status) {
		UUID sService = BleUuids.PUSH_SERVICE_UUID;
		UUID cChar = BleUuids.PUSH_CHARACTERISTIC_UUID;
		CommandType2 command = CommandType2.PUSH_CALL_MESSAGE;
		PacketResponseType responseType = PacketResponseType.RESPONSE_CALL_MESSAGE;
		// 发送指令包链表
		if (status == CallStatus.RINGING) {
			List<String> commands = DataCommandParser.buildCallMessagePackets(number);
			// If the number cannot be turned into packets, nothing is queued and the caller gets
			// no push result.
			if (commands != null) {
				TimedCallRequest callRemind = new TimedCallRequest();
				callRemind.setTimestamp(System.currentTimeMillis());
				callRemind.setRemindType(1);
				for (String s : commands) {
					// Each hex string is converted to bytes and queued in order, so a number split
					// into several packets arrives as consecutive writes.
					addWriteTask(ByteUtils.hexToBytes(s.toCharArray()), sService, cChar,
							2, command, responseType);
				}
				// 立即执行该指令
				if (this.writeEnabled) {
					executeNextTask();
				}
			} else {
				DeviceLogger
						.log(this,
								"Warning,failed to send telephony call message to device.."
										+ "reason call message"
										+ commands, 1);
			}
		} else {
			addWriteTask(new byte[] { 0x01, 0x04, 0x01, 0x02,
							0x00, 0x03 }, sService, cChar, 2, command,
						responseType);
			// 立即执行该指令
			if (this.writeEnabled) {
				executeNextTask();
			}
		}
	}

	// Queues each element on the WeChat write characteristic after turning it into text and
	// removing square brackets, so an element that prints as "[FE01]" is queued as the hex "FE01".
	// It only queues, so callers run executeNextTask themselves. A null or empty list queues
	// nothing.
	void sendPacketList(List packets,
			PacketResponseType responseType) {
		if (packets != null && packets.size() > 0) {
			UUID sService = BleUuids.WECHAT_SERVICE_UUID;
			UUID cService = BleUuids.WECHAT_WRITE_UUID;
			for (int i = 0; i < packets.size(); i++) {
				addHexWriteTask(packets.get(i).toString().replace("[", "")
								.replace("]", ""), sService, cService,
						2, CommandType2.PACKET_RESPONSE_COMMAND,
						responseType);
			}
		}
	}

	/**
	 * 通知同步心跳状态
	 */
	private void notifyHeartRateSync(boolean success, int errorType) {
		// Answers the pending heart-rate listener once: onSuccess receives the device MAC and
		// onFailure the error code as given. With no listener pending nothing happens, so only the
		// first call after a request is delivered.
		if (heartRateCallback != null) {
			String content = "callback realtime heart rate sync state=" + success + "[" + errorType
					+ "]";
			printLog(infoLog(this.broadcastId,
					content,
					LogMessageType.Callback_Message, null, true));
			if (success) {
				heartRateCallback
						.onSuccess(this.deviceMac);
			} else {
				heartRateCallback.onFailure(errorType);
			}
			// Cleared after answering, so a later timeout or disconnect cannot answer the same
			// request twice.
			heartRateCallback = null;
		}
	}

	// Picks the target characteristic, queues the write and, unlike sendPacketList, immediately
	// runs executeNextTask. useAuthService takes priority over the protocol type. For a protocol
	// type that is neither A5 nor a WeChat variant, both UUIDs stay null when the task is queued.
	// Synchronized on the session, as dispatchPushCommand is.
	@SuppressLint("InlinedApi")
	synchronized void sendPacket(byte[] command,
			boolean useAuthService, CommandType2 cmd,
			PacketResponseType responseType) {
		UUID sUUID = null;
		UUID cUUID = null;
		if (useAuthService) {
			sUUID = BleUuids.PUSH_SERVICE_UUID;
			cUUID = BleUuids.PUSH_CHARACTERISTIC_UUID;
		} else if ((this.protocolType == ProtocolType.A5)) {
			sUUID = BleUuids.A5_SERVICE_UUID;
			cUUID = BleUuids.A5_WRITE_UUID;
		} else if ((this.protocolType == ProtocolType.WECHAT_PEDOMETER)
				|| (this.protocolType == ProtocolType.WECHAT_CALL_PEDOMETER)
				|| (this.protocolType == ProtocolType.WECHAT_WEIGHT_SCALE)) {
			sUUID = BleUuids.WECHAT_SERVICE_UUID;
			cUUID = BleUuids.WECHAT_WRITE_UUID;
		}
		addWriteTask(command, sUUID, cUUID, 2, cmd, responseType);
		// 立即发送写指令
		executeNextTask();
	}

	// Sends a calls-remind setting in the form each protocol expects. For WECHAT_CALL_PEDOMETER
	// the first data byte is set to 0x92 before framing, matching the "92" status that
	// handleWechatResponse maps to PUSH_CALLS_TO_REMIND_TO_PEDOMETER. For A5 the data is encoded
	// with device code "8000". Any other protocol sends nothing and reports no result.
	private void handleCallsRemindPush(ConnectionEvent event) {
		byte[] configData = event.getData();
		// 微信协议
		if (ProtocolType.WECHAT_CALL_PEDOMETER == this.protocolType) {
			configData[0] = (byte) 0x92;
			sendPacketList(BleCommandCodec.buildRecordsFrames(configData), PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			// sendPacketList only queues, so the frames are started here.
			executeNextTask();
		} else {
			// A5协议
			if (ProtocolType.A5 == this.protocolType) {
				configData = packetBuilder.encode("8000", configData,
						this.packetProtocol);
				// 非鉴权服务
				sendPacket(configData, false,
						CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER, PacketResponseType.RESPONSE_PUSH_COMMAND);
			}
		}
	}

	// Answers one inbound A5 data packet. The hex command code is parsed as an int ("C7" gives
	// 199) and compared with the command values. A device-info request gets the cached pedometer
	// user info or a default, and a sports-mode notification goes to handleSportsMode. Any other
	// command gets a generic confirmation built from "01" and the command code.
	@SuppressLint("InlinedApi")
	void handleDataPackage(DataPackage packet) {
		// 回复tag核对码
		String commandCode = packet.getCommandCode();
		String deviceCode = packet.getDeviceCode();
		// 检测指令是否可以解析
		CommandType2 commandType = DataCommandParser.parseCommand(commandCode);
		// 不处理
		if (commandType == CommandType2.EXCEPTION) {
			// A command the parser does not recognise is logged and left unanswered; currentPacket
			// and packetProtocol keep their previous values.
			String content = "failed to parse data package command,has exception..."
					+ packet.toString();
			printLog(warnLog(this.deviceMac, content, LogMessageType.Warning_Message, null,
					true));
			return;
		}
		// 解码指令
		int code = Integer.parseInt(commandCode, 16);
		// 缓存当前指令包
		this.currentPacket = packet;
		// 设置协议
		this.packetProtocol = this.currentPacket.getProtocol();
		// 设备信息指令
		if (CommandType2.PEDOMETER_DEVIE_INFO.getValue() == code) {
			// A missing cache entry is not an error: the default pedometer info is sent instead.
			PedometerUserInfo userInfo = PedometerCache.getInstance().getUserInfo(deviceMac);
			byte[] synResponse;
			if (userInfo == null) {
				synResponse = CommandBuilder.buildPedometerDeviceInfoPacket(CommandBuilder.createDefaultPedometerInfo());
			} else {
				synResponse = CommandBuilder.buildPedometerDeviceInfoPacket(userInfo);
			}
			synResponse = this.packetBuilder.encode(deviceCode, synResponse,
					this.packetProtocol);
			sendPacket(synResponse, false, CommandType2.PACKET_RESPONSE_COMMAND,
					PacketResponseType.RESPONSE_A5_DATA_CONFIRM);
		} else if (CommandType2.SPORTS_MODE_NOTIFY.getValue() == code) {
			// 解析
			handleSportsMode(packet);
		} else {
			// 标准回复
			byte[] synResponse = CommandBuilder.buildHexConcatPacket("01", commandCode);
			// 加密数据
			synResponse = this.packetBuilder.encode(deviceCode, synResponse,
					this.packetProtocol);
			sendPacket(synResponse, false, CommandType2.PACKET_RESPONSE_COMMAND,
					PacketResponseType.RESPONSE_A5_DATA_CONFIRM);
		}

	}

	// Continues the workflow after a characteristic operation completes. A heart-rate completion
	// answers the pending heart-rate listener and resumes the queue. Otherwise, with data sync on,
	// SET_INDICATE_FOR_CHARACTERISTICS runs again so the user-defined characteristics get enabled;
	// without data sync, the next queued step runs.
	void handleCharacteristicCallback(GattOperation type, UUID sUUID,
			UUID cUUID) {
		if (cUUID != null && cUUID.equals(BleUuids.HEART_RATE_UUID)) {
			// 返回心跳状态
			this.notifyHeartRateSync(true, 0);
			// 立即执行同步工作
			executeNextTask();
		} else {
			if (this.dataSyncEnabled) {
				this.currentStep = DfuStep.SET_INDICATE_FOR_CHARACTERISTICS;
				this.handleWorkflowStep(this.currentStep);
			} else {
				this.handleWorkflowStep(nextStep());
			}
		}
	}

	// Records the new state and tells the listener. A failed or lost connection first marks the
	// device UNAVAILABLE. If that happens while syncing during CONNECT_DEVICE or
	// SET_INDICATE_FOR_CHARACTERISTICS, the method returns early, so neither the heart-rate
	// failure nor onConnectionStateChanged is reported. Only CONNECTING, CONNECTED_SUCCESS,
	// DISCONNECTED and CONNECTED_FAILED reach onConnectionStateChanged; other states, such as
	// CONNECTED_GATT, are only stored.
	void onConnectStateChanged(ConnectionStatus state) {
		// 连接状态
		this.setConnectionState(state);
		// 通知上层
		if (ConnectionStatus.CONNECTED_FAILED == state
				|| ConnectionStatus.DISCONNECTED == state) {
			if (getSessionListener() != null) {
				getSessionListener().onAvailabilityChanged(this.deviceMac, Availability.UNAVAILABLE);
			}
			// 重置状态
			if (connectStatus == ConnectStatus.SYNCING) {
				// 正在设置属性状态,不需要处理
				if (this.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS
						|| this.currentStep == DfuStep.CONNECT_DEVICE) {
					return;
				}
			}
			// 通知心率同步失败
			notifyHeartRateSync(false, 24);
		}
		if ((ConnectionStatus.CONNECTED_SUCCESS == state
				|| ConnectionStatus.DISCONNECTED == state
				|| ConnectionStatus.CONNECTED_FAILED == state || ConnectionStatus.CONNECTING == state)
				&& getSessionListener() != null) {
			getSessionListener().onConnectionStateChanged(this.getDeviceKey(), state, this);
		}
	}

	// Sends an alarm-clock push. WECHAT_CALL_PEDOMETER uses the event's packet list, or the
	// default status frames when that list is null or empty, and starts sending. In CALL_SERVICE
	// scope with call service enabled, it reports completion at once without waiting for a device
	// reply. A5 encodes the raw data with device code "8000". Other protocols, WECHAT_PEDOMETER
	// included, send nothing here.
	private void handleAlarmPush(ConnectionEvent event) {
		// 微信协议
		if (ProtocolType.WECHAT_CALL_PEDOMETER == this.protocolType) {
			List data = event.getPacketList();
			// activity 发过来的数据，而闹钟推送发过来的数据有有可能没有列表，所以需要单独处理
			if (data != null && data.size() != 0) {
				sendPacketList(event.getPacketList(), PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			} else {
				sendPacketList(BleCommandCodec.buildStatusFrames(), PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
			}
			executeNextTask();
			if (callServiceEnabled) {
				if (this.syncScope == SyncScope.CALL_SERVICE) {
					this.getPushCallback().onPushCompleted(this.deviceMac,
							CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER);
				}
			}
		}
		// A5协议
		else if (ProtocolType.A5 == this.protocolType) {
			byte[] data = event.getData();
			data = packetBuilder.encode("8000", data, this.packetProtocol);
			// 非鉴权服务
			sendPacket(data, false, event.getCommand(), PacketResponseType.RESPONSE_PUSH_COMMAND);
		}
	}
	
	// Turns a parsed data package from handleMessage into callbacks. "AA01" payloads lose their
	// first four hex characters. Device config info and keyring reminder confirmations go to the
	// push callback; everything else is forwarded to the session listener with its command type.
	private void handleDataPackageCallback(DataPackage packet) {
		if (packet == null) {
			printLog(warnLog(this.deviceMac, "failed to call back data package,is null...",
					LogMessageType.Warning_Message, null, true));
			return;
		}
		CommandType2 commandType2 = DataCommandParser.parseCommand(packet.getCommandCode());
		// 不处理
		if (commandType2 == CommandType2.EXCEPTION) {
			printLog(warnLog(this.deviceMac, "failed to call back data package,has exception...",
					LogMessageType.Warning_Message, null, true));
		} else {
			String data = packet.getData();
			// 解压
			if ("AA01".equalsIgnoreCase(packet.getProtocol())) {
				data = packet.getData().substring(4);
			}
			//获取设备的配置信息
			if (commandType2 == CommandType2.UPLOAD_DEVICE_CONFIG_INFO) {
				// The config byte is hex characters 2 to 3 of the payload, so "0A1F33" yields
				// "1F".
				String configInfo = data.substring(2, 4);
				ConfigInfo config = DataConverter.parseConfigInfo(configInfo);
				this.getPushCallback().onConfigInfoReceived(this.deviceMac, data, config);
			} else if (CommandType2.KCHIING_REMINDER_CONFIRM == commandType2) {
				//是否挂失keyring 提醒
				byte[] dataArray = ByteUtils.hexStringToBytes(data);
				// Payloads shorter than three bytes keep requestLost false and lossResult 0, so
				// they are reported through onPushResult with 0.
				boolean requestLost = false;
				int lossResult = 0;
				if (dataArray != null && dataArray.length >= 3) {
					// The third byte decides the outcome. 0x01 reports completion; any other value
					// is passed on unsigned, so 0xFF becomes 255 rather than -1.
					lossResult = ByteUtils.toUnsignedInt(dataArray[2]);
					requestLost = (dataArray[2] == 0x01);
				}

				if (requestLost) {
					this.getPushCallback().onPushCompleted(this.deviceMac,
							CommandType2.PUSH_KCHIING_REMINDER);

				} else {
					this.getPushCallback().onPushResult(this.deviceMac,
							CommandType2.PUSH_KCHIING_REMINDER, lossResult);
				}
			} else {
				// With no listener registered, the data is dropped.
				if (getSessionListener() != null) {
					getSessionListener().onDataReceived(deviceInfo, data, commandType2);
				}
			}
		}
	}

	// Called after a write completes. A heart-rate write answers the heart-rate listener. During
	// an upgrade with file and listener set, control passes to UpgradeService and the workflow
	// stops here. Otherwise the session becomes writable, and the auth step runs only if
	// authReceived is also set. handleWechatResponse makes the same check from the other side, so
	// whichever of the auth packet and this completion arrives second starts the step.
	void handleCharacteristicWriteComplete(GattOperation type,
			UUID sUUID, UUID cUUID) {
		if (cUUID != null && cUUID.equals(BleUuids.HEART_RATE_UUID)) {
			// 返回心跳状态
			this.notifyHeartRateSync(true, 0);
			// 立即执行同步工作
			executeNextTask();
		} else {
			// 处于升级状态,继续升级工作
			if (UpgradeState.UPGRADING == this.upgradeStatus
					&& upgradeFile != null && upgradeListener != null) {
				printLog(warnLog(this.deviceMac, "send upgrade notification from sync worker...",
						LogMessageType.Upgrade_Message, null, true));
				UpgradeService.getInstance().startUpgrade(this.deviceMac, upgradeFile, upgradeCallback);
				return;
			}
			// 下一个工作流程
			this.writeEnabled = true;
			if (this.authReceived
					&& this.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
				// The step is taken from the queue here, but only the two auth steps run; any
				// other step stays in currentStep for later handlers.
				this.currentStep = nextStep();
				// 写入授权开锁
				if (this.currentStep == DfuStep.WRITE_AUTH_RESPONSE
						|| this.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					this.handleWorkflowStep(this.currentStep);
				}
			}
		}
	}

	

	// Tears down per-connection state. Pending heart-rate and voltage listeners are dropped
	// without being called, and flushPendingWrites reports pending push writes with code 24.
	// UNAVAILABLE is sent only if characteristics had been enabled. notifyClosed is skipped for
	// REQUEST, so stop() and the reconnect paths close quietly. The device's pedometer cache entry
	// is released last.
	@SuppressLint("NewApi")
	void resetConnectionState(CloseReason type) {
		// 重置连接状态进
		super.resetWorkingState();
		// 重置回调接口
		heartRateCallback = null;
		voltageCallback = null;
		// 关闭数据同步
		this.dataSyncEnabled = false;
		// 清理当前指令列表
		flushPendingWrites();
		// 通知上层
		if (this.indicateEnabled && getSessionListener() != null) {
			this.indicateEnabled = false;
			getSessionListener().onAvailabilityChanged(this.deviceMac,
					Availability.UNAVAILABLE);
		}
		// 通知上层
		if (CloseReason.REQUEST != type) {
			notifyClosed(type);
		}
		PedometerCache.getInstance().releaseCache(deviceMac);
	}

	// Routes one push command once DeviceCommandPolicy allows it for the current protocol and
	// scope; a refused command gets result 8. ANCS messages go raw over the push characteristic,
	// and call messages go through sendCallMessage. Alarms and calls-remind go through their
	// protocol-specific handlers. Any other command is encoded with device code "8000", expecting
	// a query response only for QUERY_DEVICE_CONFIG_INFO.
	private synchronized void dispatchPushCommand(ConnectionEvent event) {
		// 获取命令
		CommandType2 cmd = event.getCommand();
		// 通过协议
		int callback;
		// 是否可以写入可以写查询命令
		if (DeviceCommandPolicy.isCommandAllowed(protocolType, syncScope, cmd)) {
			//推送手环消息
			if (CommandType2.PUSH_ANCS_MESSAGE == cmd) {
				// ANCS and call pushes need enabled characteristics; when refused here, the caller
				// gets a log entry but no push result.
				if (!indicateEnabled) {
					printLog(warnLog(deviceMac,
							"no permission to send ancs message to device,characteristic no enable...",
							LogMessageType.Warning_Message, null, true));
					return;
				}
				byte[] ancs = event.getData();
				sendPacket(ancs, true, cmd, PacketResponseType.RESPONSE_CALL_MESSAGE);
			//推送手环信息
			} else if (CommandType2.PUSH_CALL_MESSAGE == cmd) {
				if (!indicateEnabled) {
					printLog(warnLog(deviceMac,
							"no permission to send call message to device,characteristic no enable...",
							LogMessageType.Warning_Message, null, true));
					return;
				}
				CallMessageData callMessage = event.getCallMessage();
				sendCallMessage(callMessage.getPhoneNumber(), callMessage.getCallStatus());
			//推送闹钟信息
			} else if (CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER == cmd) {
				handleAlarmPush(event);
			//推送来电提醒
			} else if (CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER == cmd) {
				handleCallsRemindPush(event);
			} else {
				byte[] configValues = event.getData();
				// Generic pushes use the fixed device code "8000", as A5 alarm and calls-remind
				// pushes do.
				configValues = packetBuilder.encode("8000", configValues, this.packetProtocol);
				// 非鉴权数据包
				sendPacket(configValues, false, cmd,
						CommandType2.QUERY_DEVICE_CONFIG_INFO == cmd ? PacketResponseType.RESPONSE_QUERY_MESSAGE : PacketResponseType.RESPONSE_PUSH_COMMAND);
			}
		} else {
			String content = "no permission to write push command"
					+ " to device with protocol =" + protocolType;
			printLog(createLog(content, 1));
			// 回调结果
			callback = 8;
			getPushCallback().onPushResult(deviceMac, cmd, callback);
		}
	}

	// Replies to a WeChat user-info or step-data query with the cached user profile, or with just
	// the command code when none is cached. Height is multiplied by 100 before formatting, so a
	// stored 1.75 is sent as 175.0, and the step goal is the weekly target. Frames are only
	// queued; handleWechatResponse starts them.
	private void sendUserInfo(DataPackage packet) {
		PedometerUserInfo currentUserInfo = PedometerCache.getInstance().getUserInfo(this.deviceMac);
		List<String> writeCommands;
		if (currentUserInfo != null) {
			float weight = currentUserInfo.getWeight();
			float height = currentUserInfo.getHeight() * 100f;
			int stepGoal = currentUserInfo.getWeekTargetSteps();
			String userCmd = BleCommandCodec.formatDataString(
					packet.getCommandCode(), weight, height, stepGoal, 0);
			// 写入数据包
			writeCommands = BleCommandCodec.buildCommandFrames(packet.getDeviceCode(), true,
					userCmd);
			String content = "write user info{height=" + height + ", weight="
					+ weight + ", stepsTarget=" + stepGoal + "}, cmd="
					+ packet.getCommandCode();
			printLog(infoLog(this.broadcastId, content, LogMessageType.Operating_Msg, null, true));
		} else {
			writeCommands = BleCommandCodec.buildCommandFrames(packet.getDeviceCode(), true,
					packet.getCommandCode());
			String content = "write default user info = " + packet.getCommandCode();
			printLog(infoLog(this.broadcastId, content, LogMessageType.Operating_Msg, null, true));
		}
		sendPacketList(writeCommands, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
	}

	/**
	 * 微信协议 处理
	 */
	final void handleWechatResponse(DataPackage packet) {
		// 鉴权服务
		if (10001 == packet.getCommandId()) {
			// 计算授权密钥
			List<String> logonCmd = BleCommandCodec.buildSyncFrames(packet.getDeviceCode());
			// 发送包
			sendPacketList(logonCmd, PacketResponseType.RESPONSE_WECHAT_AUTH);
			// 允许开始工作流下一步
			authReceived = true;
			// Handles WeChat packets by command id. 10001 queues the sync frames and marks auth
			// received; 10003 confirms init, reports CONNECTED_SUCCESS and queues time-sync
			// frames; 10002 carries data. The auth step runs from here only if the characteristic
			// write has already completed; otherwise handleCharacteristicWriteComplete runs it
			// once writeEnabled is set.
			if (writeEnabled) {
				currentStep = nextStep();
				// Any step other than the WeChat auth step at this point is treated as a flow
				// error, and the connection is cancelled.
				if (currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
					handleWorkflowStep(currentStep);
				} else {
					String content = "next step is error when receive auth pqcket >> "
							+ getWorkingStatus();
					printLog(warnLog(deviceMac, content, LogMessageType.Program_Exception, null,
							false));
					// 通知设备,不允许连接
					resetConnectionState(CloseReason.CANCEL);
				}
			}
		}
		// 微信初始化
		else if (10003 == packet.getCommandId()) {
			// Init success reaches the listener before the time-sync reply is queued; the reply is
			// sent only if the workflow is already at the WeChat init step.
			initConfirmed = true;
			onConnectStateChanged(ConnectionStatus.CONNECTED_SUCCESS);
			List<String> logonCmd = BleCommandCodec.buildTimeSyncFrames(packet.getDeviceCode());
			// 发送初始化包
			sendPacketList(logonCmd, PacketResponseType.RESPONSE_WECHAT_INIT);
			// 启动下一个工作流程
			if (currentStep == DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT)
				handleWorkflowStep(currentStep);
		}
		// 传输协议
		else if (10002 == packet.getCommandId()) {
			/**
			 * 如果当前没有处于同步接收阶段,首先启动下一个工作流程.
			 */
			if (currentStep == DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT) {
				// The first data packet after init moves the workflow past the init step, so data
				// is accepted only when the following step is WAITING_TO_RECEIVE_DATA.
				currentStep = nextStep();
			}
			if (currentStep == DfuStep.WAITING_TO_RECEIVE_DATA) {
				// 解析指令
				CommandType2 cmd = BleCommandCodec.parseDataType(packet.getCommandCode());
				// 用户信息查询
				// 或者运动数据查询
				if (CommandType2.PEDOMETER_DATA_80 == cmd
						|| CommandType2.PEDOMETER_DATA_C7 == cmd) {
					// 写入用户信息
					sendUserInfo(packet);
					// The user-info frames are started before the data is handed to the listener.
					executeNextTask();
					if (getSessionListener() != null) {
						getSessionListener().onDataReceived(deviceInfo, packet.getData(), cmd);
					}
				} else if (CommandType2.PEDOMETER_DATA_8C == cmd) {
					// The app status is hex characters 2 to 3 of the payload. "0092..." gives
					// "92", which reports PUSH_CALLS_TO_REMIND_TO_PEDOMETER as completed; any
					// other value reports the alarm-clock push.
					String appStatus = packet.getData().substring(2, 4);
					List<String> cmds = BleCommandCodec.buildNamedCommandFrames(packet.getDeviceCode(), true,
							packet.getCommandCode(), appStatus);
					// 通知应用层同步数据
					CommandType2 syncCmd = CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER;
					if ("92".equalsIgnoreCase(appStatus)) {
						syncCmd = CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
					}
					this.getPushCallback().onPushCompleted(this.deviceMac, syncCmd);
					// 发送包
					sendPacketList(cmds, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
					executeNextTask();
				}
				// 其他
				else {
					// 回复
					List<String> cmds = BleCommandCodec.buildCommandFrames(
							packet.getDeviceCode(), true, packet.getCommandCode());
					sendPacketList(cmds, PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);
					if (getSessionListener() != null) {
						getSessionListener().onDataReceived(deviceInfo, packet.getData(), cmd);
					}
					executeNextTask();
				}
			}
			else {
				// Data that arrives before the workflow reaches the receive step is rejected by
				// cancelling the connection.
				String content = "no login packet were received,reject connection  >> "
						+ getWorkingStatus();
				printLog(warnLog(deviceMac, content, LogMessageType.Warning_Message, null,
						false));
				// 通知设备,不允许连接
				resetConnectionState(CloseReason.CANCEL);
			}
		}

	}

	/*===================================================================
	 * 
	 *						 ====[ API ]====
	 * 
	 *
	 '''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''''
	 */
	
	@Override
	public void stop() {
		// Restores the sync state and closes the connection before resetting, and uses REQUEST so
		// no close notification is sent.
		super.restoreSyncState();
		super.closeConnection();
		// 重置数据连接
		resetConnectionState(CloseReason.REQUEST);
	}

	// An upgrade in progress sets reconnectSkipped and skips the attempt. With Bluetooth off, a
	// bluetoothState of 255 starts retryConnection, which can block for five seconds, and the
	// attempt is abandoned either way. Otherwise canReconnect chooses between handing the device
	// back for rescanning and a new connection driven by a fresh data-sync step queue.
	@Override
	protected void reconnectDevice() {
		try {
			// 检测是否可以重连设备
			if (UpgradeState.UPGRADING == this.upgradeStatus
					&& upgradeFile != null && upgradeListener != null) {
				// 升级跳过重连
				reconnectSkipped = true;
				// 重连设备
				String content = "no permission to reconnect device,upgrade status error >> "
						+ upgradeStatus;
				printLog(infoLog(deviceMac, content, LogMessageType.Reconnect_Message, null,
						false));
				return;
			} else if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
				// 此时蓝牙已经关闭,提示用户重连
				if (BleManager.bluetoothState == 255) {
					String content = "bluetooth state reset="
							+ BleManager.bluetoothState + "; init reconnect[" + deviceMac
							+ "]";
					printLog(warnLog(deviceMac, content, LogMessageType.Reconnect_Message, null,
							true));
					retryConnection();
				}
				// 重连设备
				String content = "failed to reconnect device,bluetooth unavailiable="
						+ BleManager.bluetoothState;
				printLog(infoLog(deviceMac, content, LogMessageType.Reconnect_Message, null,
						false));
				return;
			}
			// 检测是否可以重连设备
			boolean reconnect = super.canReconnect(5, 3);
			if (!reconnect) {
				String content = "resume scanning=" + reconnectCount + " ;lastCacheTime:"
						+ getLastCacheTime() + "; from[" + deviceMac + "]";
				printLog(warnLog(deviceMac, content, LogMessageType.Cancel_Reconnect, null,
						true));
				// 取消连接
				resetConnectionState(CloseReason.REQUEST);
				// 取消连接,恢复到进来同步的状态
				restoreSyncState();
				// 通知上层重新执行同步
				getSessionListener().onResumeScanning(deviceInfo, this);
			} else {
				// 初始化重连
				prepareReconnect();
				// 重置跳过标志
				reconnectSkipped = false;
				// The count is raised before connecting, so the even/odd test in connect and
				// connectDevice sees the new value: after a count of 2, this attempt runs with 3
				// and does not refresh the cached device.
				reconnectCount++;
				String content = "reconnect syncing device[" + deviceMac + "]; count="
						+ reconnectCount;

				DeviceLogger.log(this, content, 1);

				LogRecorder.getInstance().record(this.deviceMac,
						LogMessageType.Reconnect_Message, true, content,
						null);
				// 创建工作流
				Queue<DfuStep> tasks = ProtocolStacks.getDataSyncQueue(deviceInfo);
				// 连接设备
				BluetoothDevice device = BluetoothManager2.getInstance().getRemoteDevice(
						deviceMac);
				// A known remote device goes through connectDevice, which also reapplies
				// callServiceEnabled; otherwise connect works from the MAC address alone.
				if (device != null) {
					connectDevice(device, tasks, callServiceEnabled, ConnectStatus.SYNCING);
				} else {
					connect(this.deviceMac, tasks,
							ConnectStatus.SYNCING);
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a failed attempt schedules nothing further
			// from here.
			e.printStackTrace();
			LogRecorder
					.getInstance()
					.record(this.deviceMac,
							LogMessageType.Warning_Message,
							false,
							"failed to reconnect device,has exception...",
							null);
		}

	}

	// Ignores the timeout if the connection already succeeded or Bluetooth is off. Otherwise it
	// clears the working state and frees the connect status. Like retryConnection, it then blocks
	// for five seconds before posting reconnectTask.
	@Override
	protected void onConnectTimeout() {
		try {
			// 添加判断当前设备连接状态
			if (ConnectionStatus.CONNECTED_SUCCESS == connectionState) {
				// 不需要处理
				String content = "no permission to cancel device connection,state="
						+ connectionState;
				printLog(debugLog(deviceMac, content, LogMessageType.Warning_Message, null,
						true));
				return;
			}
			// 是否允许继续处理
			if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
				this.printLog(infoLog(
						deviceMac,
						"unhandle connection request,bluetooth status error..",
						LogMessageType.Warning_Message, null, false));
				return;
			}
			// 清理工作状态
			clearWorkingState();
			// 初始化重连
			initReconnect();
			// 设置重连状态可用
			connectStatus = ConnectStatus.FREE;
			try {
				this.reconnectCancelled = false;
				Thread.sleep(5000);
				if (workerThread != null && !this.reconnectCancelled) {//检测是否需要重连设备
					// reconnectCount is tripled: 1 becomes 3, 2 becomes 6, and 0 stays 0. Tripling
					// keeps an even count even and an odd count odd, so the cached-device refresh
					// decision in connect is unchanged.
					reconnectCount += reconnectCount * 2;
					super.workHandler.post(reconnectTask);
				}
			} catch (InterruptedException e) {
				LogRecorder
						.getInstance()
						.record(this.deviceMac,
								LogMessageType.Warning_Message,
								false,
								"failed to reconnect device,has excception when thread sleep...",
								null);
				e.printStackTrace();
				if (workerThread != null && !this.reconnectCancelled) {//检测是否需要重连设备
					super.workHandler.postDelayed(reconnectTask, 5000);
				}
			}
		} catch (Exception e) {
			printLog(debugLog(deviceMac,
					"faield to handle connection time out,has exception...",
					LogMessageType.Warning_Message, null, false));
			e.printStackTrace();
		}

	}

	/**
	 * 打开数据同步
	 */
	public void startDataSync() {
		// 需要首先连接成功,否则报错
		if (getConnectionState() != ConnectionStatus.CONNECTED_SUCCESS) {
			// Data sync needs an established connection; here the request is only logged.
			this.printLog(createLog(
					"failed to enable measured data character,not connect...", 1));
		} else {
			// 启用数据同步,设置同步范围
			if ((SyncScope.CALL_SERVICE == syncScope)
					&& (currentStep == DfuStep.WAITING_TO_RECEIVE_DATA)) {
				// Enabling data sync is allowed only in CALL_SERVICE scope at
				// WAITING_TO_RECEIVE_DATA. The state moves to CONNECTED_GATT directly rather than
				// through onConnectStateChanged, so the listener is not told. The flag set below
				// makes handleCharacteristicCallback rerun SET_INDICATE_FOR_CHARACTERISTICS, which
				// then subscribes with the USER_DEFINED queue.
				setConnectionState(ConnectionStatus.CONNECTED_GATT);
				String content = "enable data character,start sync data now....";
				printLog(warnLog(this.deviceMac,
						content, LogMessageType.Warning_Message,
						null, true));
				this.dataSyncEnabled = true;
				List<String> syncCommands = new ArrayList<String>();
				syncCommands.add("A501");
				syncCommands.add("FEC8");
				this.configureCharacteristics(syncCommands, deviceProfile.getCharacteristics());
			} else {
				String content = "no permission to enable measured data character,type ="
						+ syncScope + "; flow >>" + currentStep;
				printLog(warnLog(this.deviceMac,
						content, LogMessageType.Warning_Message,
						null, false));
			}
		}
	}

	

	public void resetReconnectCount() {
		String content = "reset device's reconnect count:" + reconnectCount
				+ "; time=" + System.currentTimeMillis();
		printLog(infoLog(this.deviceMac,
				content, LogMessageType.Warning_Message,
				null, true));
		// Sets the count to 2 rather than 0. reconnectDevice raises it to 3 before connecting, so
		// that attempt skips the cached-device refresh.
		this.reconnectCount = 2;
	}

	// Starts a connection to a known device. It is refused unless connectStatus is FREE and the
	// device, its address and the step queue are all present. Per-connection flags and upgrade
	// state are reset, and CONNECTING is reported before connectGatt runs with syncCallback.
	@Override
	public void connectDevice(BluetoothDevice device, Queue tasks,
			boolean callService, ConnectStatus status) {
		// 判断连接状态
		if (ConnectStatus.FREE != connectStatus) {
			String content = "failed to send connect device request,status error="
					+ connectStatus;
			printLog(warnLog(this.deviceInfo.getBroadcastId(),
					content, LogMessageType.Warning_Message, null,
					false));
			return;
		}
		// 异常处理
		if (device == null || device.getAddress() == null || tasks == null) {
			String content = "failed to send connect device request with BluetoothDevice="
					+ device;
			printLog(warnLog(this.deviceInfo.getBroadcastId(),
					content, LogMessageType.Warning_Message, null,
					false));
			return;
		}
		// 关闭数据同步
		dataSyncEnabled = false;
		// 同步全部服务
		syncScope = SyncScope.ALL;
		// 创建报创建者
		packetBuilder = new DataCommandParser(device.getAddress(),
				transportCallback);
		// 是否可以连接APP
		callServiceEnabled = callService;
		// 设置激活包标识
		this.packetProtocol = null;
		// 重置写入状态
		this.writeEnabled = false;
		// 解析协议类型
		this.connectProtocol = ProtocolType.valueOf(deviceInfo.getProtocolType());
		// 重置
		initConfirmed = false;
		// 初始化
		indicateEnabled = false;
		// 重置升级状态
		upgradeStatus = UpgradeState.UNKNOWN;
		this.upgradeFile = null;
		upgradeListener = null;

		reconnectSkipped = false;
		// Only the two WeChat pedometer types with call service narrow the scope to CALL_SERVICE,
		// which startDataSync requires; every other connection here uses ALL.
		if (((ProtocolType.WECHAT_CALL_PEDOMETER == this.connectProtocol)
				|| (ProtocolType.WECHAT_PEDOMETER == this.connectProtocol)) && callService) {
			this.syncScope = SyncScope.CALL_SERVICE;
		}
		// 通知正在连接
		this.onConnectStateChanged(ConnectionStatus.CONNECTING);
		// 清理用户信息缓存
		PedometerCache.getInstance().clearUserInfo(device.getAddress());
		// 优先从缓存中获取设备信息
		BluetoothDevice cachedDevice = BluetoothManager2.getInstance().getCachedDevice(
				device.getAddress());
		// The cached device is refreshed only when reconnectCount is even, for example on counts
		// 0, 2 and 6 but not 3.
		if ((cachedDevice != null) && (reconnectCount % 2 == 0)) {
			BluetoothManager2.getInstance().refreshDevice(cachedDevice);
		}
		// 依赖父类处理
		super.connectGatt(device.getAddress(), tasks, syncCallback, status);
	}

	// Handles results posted to the session handler: arg1 3 carries raw battery bytes and arg1 1 a
	// parsed DataPackage. Messages with no object, or with other arg1 values, are ignored.
	@Override
	protected void handleMessage(Message msg) {
		// 收到消息;更新状态
		if (msg == null || msg.obj == null) {
			return;
		}
		if (3 == msg.arg1) {
			byte[] sourceData = (byte[]) msg.obj;
			// The parsed reading is kept even when no listener is waiting, and readVoltage reuses
			// it while it reports abnormal.
			lastBatteryReading = DataConverter.parseVoltage(sourceData);
			this.lastBatteryReading.setSourceData(sourceData);
			int flag = this.lastBatteryReading.getFlag();
			float voltage = this.lastBatteryReading.getValue();
			// 检测回调状态
			if (voltageCallback != null) {
				int mode = -1;
				// Bit value 2 in the flag selects the mode reported by the device; otherwise a
				// percentage is computed from the voltage. A flag of 3 takes the device value, a
				// flag of 1 the computed one.
				if ((flag & 2) == 2) {
					mode = this.lastBatteryReading.getMode();
				} else {
					mode = DataConverter
							.calculateBatteryPercent(this.deviceInfo, voltage);
				}
				voltageCallback.onWaveform(sourceData, flag,
						voltage, mode);
				// The listener is answered once and cleared, so a later reading for the same
				// request is only cached.
				voltageCallback = null;
				String content = "call back voltage value >> [" + voltage + ","
						+ mode + "%], flag="+ StatusFlagHelper.describe(flag);
				LogRecorder.getInstance().record(this.deviceMac,
						LogMessageType.Data_Parse, true, content, null);
			}
		} else if (1 == msg.arg1) {
			handleDataPackageCallback((DataPackage) msg.obj);
		}

	}

	// Entry point for push commands. Events without a command are ignored without a result. Pushes
	// are accepted only while CONNECTED_SUCCESS. Otherwise, and for a config query when the latest
	// frame protocol is not "AA01", the push callback gets result 7 at once.
	@Override
	public void onConnectionEvent(ConnectionEvent event) {
		if (event == null) {
			return;
		}
		if (event.getCommand() == null) {
			return;
		}
		// 接收命令
		String content = "on push command notify with obj >>"
				+ event.toString();
		printLog(createLog(content, 3));
		// 解析状态
		if (ConnectionStatus.CONNECTED_SUCCESS == connectionState) {
			// 处理推送命令
			if ((CommandType2.QUERY_DEVICE_CONFIG_INFO == event.getCommand()) && !"AA01".equalsIgnoreCase(packetProtocol)) {
				getPushCallback().onPushResult(deviceMac, event.getCommand(), 7);
			} else {
				dispatchPushCommand(event);
			}
		} else {
			getPushCallback().onPushResult(deviceMac, event.getCommand(), 7);
		}
	}

	/**
	 * 读取设备当前电池电量
	 */
	public void readVoltage(MeasureListener listener) {
		// An abnormal cached reading is returned directly without touching the device.
		if (this.lastBatteryReading != null && this.lastBatteryReading.isAbnormal()) {
			listener.onWaveform(lastBatteryReading.getSourceData(), lastBatteryReading.getFlag(),
					lastBatteryReading.getValue(), this.lastBatteryReading.getMode());
			return;
		}
		// Reading is refused during an upgrade that has a file and listener. Failures report -1
		// for flag, voltage and mode, with no source data.
		if (UpgradeState.UPGRADING == this.upgradeStatus
				&& upgradeFile != null && upgradeListener != null) {
			String content = "no permission to read device's voltage,status error >> "
					+ upgradeStatus;
			printLog(warnLog(deviceMac, content, LogMessageType.Read_Character,
					null, false));
			listener.onWaveform(null, -1, -1f, -1);
			return;
		}
		// 连接状态;连接成功或者空闲状态
		if (getConnectionState() != ConnectionStatus.CONNECTED_SUCCESS
				&& currentStep != DfuStep.WAITING_TO_RECEIVE_DATA) {
			// Either a successful connection or the receive step lets the read go ahead. For
			// example, CONNECTED_GATT at WAITING_TO_RECEIVE_DATA after startDataSync passes.
			String content = "failed to read device voltage,status error >> "
					+ getConnectionState() + " ;flow >> " + currentStep;
			printLog(warnLog(deviceMac, content, LogMessageType.Read_Character,
					null, false));
			listener.onWaveform(null, -1, -1f, -1);
		} else {
			// The listener is stored before the read is queued; handleMessage or onReadTimeout
			// answers it, and a later readVoltage replaces one still waiting.
			this.voltageCallback = listener;
			List<String> readCommands = new ArrayList<String>();
			readCommands.add("FCC8");
			// 读取电池电量
			boolean doRead = super.readCharacteristics(readCommands);
			if (!doRead) {
				String content = "failed to read device voltage,unsupported...."
						+ deviceProfile.getName();
				printLog(warnLog(deviceMac, content, LogMessageType.Read_Character,
						null, false));
				listener.onWaveform(null, -1, -1f, -1);
			}
		}
	}

	/*
	 * 升级固件
	 */
	public void upgradeDevice(File file, TransferListener callback) {
		// 检测连接状态
		if (ConnectionStatus.CONNECTED_SUCCESS != connectionState) {
			// An upgrade needs a live connection; otherwise the callback gets UPGRADE_FAILURE with
			// code 7.
			printLog(warnLog(deviceMac, "failed to upgrade device,not connected...", LogMessageType.Upgrade_Message,
					null, false));
			callback.onComplete(deviceMac, UpgradeState.UPGRADE_FAILURE, 7);
			return;
		}
		// 检测是否可以继续升级
		boolean process = DeviceCommandPolicy.getInstance().checkUpgrade(deviceMac, file, callback);
		// DeviceCommandPolicy decides whether to go on; when it refuses, this method sends no
		// callback itself.
		if (!process) {
			return;
		}
		//如果升级文件没有指定， 外发升级或者升级服务处理
		boolean serviceUpdate = DeviceCommandPolicy.getInstance().isCustomUpgrade(file);
		//自定义升级
		if (serviceUpdate) {
			// The custom path keeps the connection: it stores the file and listener, marks
			// UPGRADING and subscribes "A701". While UPGRADING with both set,
			// handleCharacteristicWriteComplete hands off to UpgradeService, and reconnectDevice
			// and readVoltage refuse to run.
			printLog(infoLog(deviceMac, "enable upgrade service from sync worker...", LogMessageType.Upgrade_Message, null,
					true));
			// 发起自定义升级通道
			this.upgradeFile = file;
			this.upgradeListener = callback;
			// 设置升级状态
			upgradeStatus = UpgradeState.UPGRADING;
			// 设置API 通道
			List<String> cmds = new ArrayList<String>();
			cmds.add("A701");
			super.subscribeCharacteristics(cmds, deviceProfile.getCharacteristics());
		} 
		else {
			printLog(warnLog(deviceMac, "send cancel connection request for upgrade ...", LogMessageType.Upgrade_Message, null, true));
			// The other path stores the same state and stops the session; when reconnection is
			// then stopped, retryConnection starts this non-custom transfer through
			// UpgradeService.
			this.upgradeFile = file;
			this.upgradeListener = callback;
			this.upgradeStatus = UpgradeState.UPGRADING;
			stop();
		}

	}

	
	
	// Connects by MAC address. BluetoothAdapter.checkBluetoothAddress accepts only the upper-case,
	// colon-separated six-byte form, so lower-case addresses are refused. It resets the same
	// per-connection flags as connectDevice but leaves syncScope and callServiceEnabled as they
	// were.
	@Override
	public void connect(String macAddress, Queue tasks,
			ConnectStatus status) {
		// 判断连接状态
		if (ConnectStatus.FREE != connectStatus) {
			String content = "failed to send connect device request,status error="
					+ connectStatus;
			printLog(warnLog(this.deviceInfo.getBroadcastId(),
					content, LogMessageType.Warning_Message, null,
					false));
			return;
		}
		// 异常处理
		if (!BluetoothAdapter.checkBluetoothAddress(macAddress) || tasks == null) {
			String content = "failed to send connect device request with address="
					+ macAddress;
			printLog(warnLog(this.deviceInfo.getBroadcastId(),
					content, LogMessageType.Warning_Message, null,
					false));
			return;
		}
		// 创建报创建者
		packetBuilder = new DataCommandParser(macAddress,
				transportCallback);
		// 关闭数据同步
		dataSyncEnabled = false;
		// 设置激活包标识
		this.packetProtocol = null;
		// 重置写入状态
		this.writeEnabled = false;
		// 重置
		initConfirmed = false;
		// 初始化
		indicateEnabled = false;
		// 解析协议类型
		this.connectProtocol = ProtocolType.valueOf(deviceInfo.getProtocolType());
		// 重置升级状态
		upgradeStatus = UpgradeState.UNKNOWN;
		this.upgradeFile = null;
		upgradeListener = null;

		reconnectSkipped = false;
		// 通知正在连接
		this.onConnectStateChanged(ConnectionStatus.CONNECTING);
		// 清理用户信息缓存
		PedometerCache.getInstance().clearUserInfo(macAddress);
		// 优先从缓存中获取设备信息
		BluetoothDevice device = BluetoothManager2.getInstance().getCachedDevice(macAddress);
		// Uses the same even-count rule as connectDevice for refreshing the cached device.
		if ((device != null) && (reconnectCount % 2 == 0)) {
			BluetoothManager2.getInstance().refreshDevice(device);
		}
		// 依赖父类处理
		super.connectGatt(macAddress, tasks, syncCallback, status);
	}

	/**
	 * 手动设置心跳
	 */
	public void syncRealtimeHeartRate(boolean open,
			ErrorCallback listener) {

		// Unlike readVoltage, heart-rate sync needs both a successful connection and the receive
		// step; failure reports 7.
		if (getConnectionState() != ConnectionStatus.CONNECTED_SUCCESS
				|| currentStep != DfuStep.WAITING_TO_RECEIVE_DATA) {
			String content = "failed to sync real time heart rate data,state="
					+ getConnectionState() + "; step=" + currentStep;
			printLog(warnLog(this.deviceMac, content,
					LogMessageType.Operating_Msg, null, false));
			listener.onFailure(7);
			return;
		}
		// 检验状态
		if ((heartRateSyncAction == HeartRateSyncAction.START) && open) {
			// A request for the state already set succeeds at once with broadcastId, without
			// touching the device.
			listener.onSuccess(this.broadcastId);
			return;
		} else if ((heartRateSyncAction == HeartRateSyncAction.STOP) && (!open)) {
			listener.onSuccess(this.broadcastId);
			return;
		}
		// 检测回调状态
		if (heartRateCallback != null) {
			// While a request is pending, a new listener replaces the old one and nothing is sent.
			// The earlier request's result then reaches the new listener, and the old listener is
			// not called.
			heartRateCallback = listener;
			String content = "no permission to sync realtime heart rate again,status=" + open;
			printLog(warnLog(broadcastId, content, LogMessageType.Operating_Msg,
					null, true));
			return;
		}
		List<String> beats = new ArrayList<String>();
		beats.add("2A37");
		boolean doRead = false;
		// Opening subscribes to "2A37" and closing calls configureCharacteristics on it. The
		// completion, or a write or notify timeout, answers heartRateCallback.
		if (open) {
			doRead = super.subscribeCharacteristics(beats, deviceProfile.getCharacteristics());
		} else {
			doRead = super.configureCharacteristics(beats, deviceProfile.getCharacteristics());
		}
		if (!doRead) {
			String content = "failed to sync real time heart rate data,unsupported";
			printLog(warnLog(this.deviceMac, content,
					LogMessageType.Operating_Msg, null, false));
			listener.onFailure(8);
		} else {
			// The action is recorded as soon as the request is queued, and the shortcut above
			// compares against it.
			heartRateSyncAction = (open ? HeartRateSyncAction.START : HeartRateSyncAction.STOP);
			heartRateCallback = listener;
			String content = "try to sync realtime heart rate,status=" + (open ? "Enable" : "Disable");
			printLog(infoLog(broadcastId, content, LogMessageType.Operating_Msg,
					null, true));
			executeNextTask();
		}
	}

	// A timed-out read answers a waiting voltage listener with -1 values. With Bluetooth on, the
	// queue continues first; with it off, the queue is left as it is.
	@Override
	protected void onReadTimeout(BleTask task) {
		printLog(infoLog(deviceMac,
				"failed to read character,times out....",
				LogMessageType.Read_Character, null, false));
		// 是否允许继续处理
		if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
			printLog(infoLog(
					deviceMac,
					"unhandle read character request,bluetooth status error..",
					LogMessageType.Warning_Message, null, false));
			if (voltageCallback != null) {
				voltageCallback.onWaveform(null, -1, -1f, -1);
				voltageCallback = null;
			}
		} else {
			// 忽略读取属性超时
			executeNextTask();

			// 清理工作状态
			if (voltageCallback != null) {
				// 通知上层读取信息
				voltageCallback.onWaveform(null, -1, -1f, -1);
				// 清理回调
				voltageCallback = null;
			}
		}

	}

	// Only a timed-out enable of the heart-rate characteristic is handled: the heart-rate listener
	// gets code 28 and the queue continues. Other write timeouts do nothing here.
	@Override
	protected void onWriteTimeout(BleTask task) {
		// 心率特征值启用超时
		if (task != null && task.getOperation() == GattOperation.ENABLE_CHARACTERISTIC
				&& task.getCharacteristicUuid() != null
				&& BleUuids.HEART_RATE_UUID.equals(task.getCharacteristicUuid())) {
			// 取消同步状态
			String content = "failed to sync heart rate,timeout";
			printLog(infoLog(this.broadcastId,
					content,
					LogMessageType.Callback_Message, null, true));
			notifyHeartRateSync(false, 28);
			executeNextTask();
			return;
		}
	}

	// Handles notify timeouts the same way onWriteTimeout handles write timeouts.
	@Override
	protected void onNotifyTimeout(BleTask task) {
		// 心率特征值启用超时
		if (task != null && task.getOperation() == GattOperation.ENABLE_CHARACTERISTIC
				&& task.getCharacteristicUuid() != null
				&& BleUuids.HEART_RATE_UUID.equals(task.getCharacteristicUuid())) {
			// 取消同步状态
			String content = "failed to sync heart rate,timeout";
			printLog(infoLog(this.broadcastId,
					content,
					LogMessageType.Callback_Message, null, true));
			notifyHeartRateSync(false, 28);
			executeNextTask();
			return;
		}
	}

}
