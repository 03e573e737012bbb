/*
 * Checks whether a device setting may be sent and, if so, wraps the encoded bytes in a
 * ConnectionEvent and queues it on the PedometerCache singleton for the target device. Most public
 * methods follow one path. A CommandBuilder method encodes the argument, then validateSend checks
 * the callback, initialization, device id and payload and reports any failure through the
 * callback. The event is then tagged with a CommandType2 and enqueued with the caller's callback.
 * Reminder beans take a chunked path through sendChunkedSetting, which queues only the first
 * packet, with internalCallback, and leaves the rest in the shared pendingPackets list.
 * sendPacketWithTag and setEnabled do their own checks instead of validateSend, sendToggle hands
 * off to CallServiceChecker, and the initialized flag, which is not assigned in this class, gates
 * all of them.
 */
package com.calrovia.ble;

import android.text.TextUtils;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.CallingRemind;
import com.calrovia.ble.bean.enums.HourSystem;
import com.calrovia.ble.bean.enums.LengthUnit;
import com.calrovia.ble.bean.enums.NotificationType;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ScreenMode;
import com.calrovia.ble.bean.enums.WearingWay;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.Language;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.ClockDialStyle;
import com.calrovia.ble.bean.Encourage;
import com.calrovia.ble.bean.EventReminder;
import com.calrovia.ble.bean.HeartRateAlert;
import com.calrovia.ble.bean.AtNightSetting;
import com.calrovia.ble.bean.ShortIntPair;
import com.calrovia.ble.bean.IntValueHolder;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.IndexedList;
import com.calrovia.ble.bean.FunctionSwitch;
import com.calrovia.ble.bean.BaseBean;
import com.calrovia.ble.bean.BehaviorReminder;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 设备配置发送基类：校验发送条件后，将配置指令加入发送队列
 */
public abstract class DeviceSettingSender extends com.calrovia.ble.core.log.BleLogger implements LsBleApi {
	/**
	 * initialized gates every send: while it is false, validateSend and sendPacketWithTag report
	 * -2 and setEnabled only logs. ready latches to true once isReady sees the Bluetooth manager
	 * initialized, and nothing here resets it.
	 */
	protected boolean initialized, ready;
	/**
	 * Packets of the chunked reminder being sent. After sendChunkedSetting runs, the first packet
	 * has been removed and only the not-yet-queued packets remain. Each chunked send replaces the
	 * whole list with a new one.
	 */
	List<byte[]>  pendingPackets;
	/**
	 * The caller's callback from the most recent reminder sent through sendTask. It is kept here
	 * because the first chunk is enqueued with internalCallback instead of this callback.
	 */
	ErrorCallback callback;

	/**
	 * 分包发送提醒类设置：数据包保存在 pendingPackets 中，首包通过内部回调发送
	 */
	private void sendChunkedSetting(String deviceId, com.calrovia.ble.bean.reminder.ReminderBase setting,
			ErrorCallback errorCallback) {
 		// Packs the reminder into an ordered list of packets; a null result means the reminder
 		// could not be encoded.
 		pendingPackets =  com.calrovia.ble.bean.reminder.ReminderPacker.buildPackets(setting);
		CommandType2   commandType = CommandType2.fromCode(setting.getCommandId());
		// Even with no packets, validateSend is still called, with null data, so the caller learns
		// why. It gets -2 if the sender is uninitialized, otherwise 1 for a missing device or
		// missing data, and nothing at all when errorCallback is null.
		if (pendingPackets == null) {
			validateSend(deviceId, null, errorCallback, commandType);
			return;
		}
		// Only the first packet is validated. The same array is then taken out of the list by
		// remove(0), so the list keeps just the packets not yet queued. Example: a reminder packed
		// into three packets gives one enqueued event and leaves two packets in pendingPackets.
		byte[] payload = pendingPackets.get(0);
		if (validateSend(deviceId, payload, errorCallback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(pendingPackets.remove(0));
			event.setDeviceId(deviceId);
			event.setCommandType(commandType);
			 // The first chunk is queued with internalCallback rather than errorCallback, which is
			 // why sendTask stores errorCallback in the callback field before calling here.
			 com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event,
					internalCallback);
		}
	}
	/**
	 * Created once per sender with a reference to this instance and reused for every chunked first
	 * packet. Because it holds that reference, it has access to this sender's package-visible
	 * fields such as pendingPackets and callback.
	 */
	ErrorCallback internalCallback = new ScanResultCallback(this);

	/**
	 * 校验发送条件并记录日志，校验失败时通过回调返回错误码
	 */
 	private boolean validateSend(String deviceId, byte[] data, ErrorCallback callback, CommandType2   commandType) {
		// Checks run in a fixed order and the first failure wins, so the error code shows which
		// check failed: -2 for uninitialized, 1 for a missing device id or payload. Bluetooth
		// readiness from isReady is not among these checks.
		boolean validateSuccess = true;
		try {
			// Used only in log text: the command type's value, or the literal text null when no
			// type was resolved.
			String itemDesc = commandType==null?"null":commandType.getValue()+"";
			// Without a callback the failure can only be logged; nothing reaches the caller.
			if (callback == null) {
				log(createLog("failed to update devcie's setting,no callback...", 1));
 				validateSuccess = false;
			} else if (!initialized) {
				log(createLog("failed to update devcie's setting,uninitialized...", 1));
				callback.onError(-2);
 				validateSuccess = false;
			} else if (TextUtils.isEmpty(deviceId)) {
				log(createRecord(null, "failed to update devcie's setting,no device..."+itemDesc, com.calrovia.ble.core.log.model.LogMessageType.Warning_Message, null,
						true));
				callback.onError(1);
 				validateSuccess = false;
			} else if (data == null) {
				log(createRecord(null, "failed to update device's setting,no data..."+itemDesc, com.calrovia.ble.core.log.model.LogMessageType.Warning_Message, null,
						true));
				callback.onError(1);
 				validateSuccess = false;
			} else {
				// On success the method only writes an operating-message log; the callback is not
				// invoked here.
				log(createRecord(deviceId, "update setting info="+itemDesc+"; device[" + deviceId + "]", com.calrovia.ble.core.log.model.LogMessageType.Operating_Msg, null,
						true));
 			}
 		} catch (Exception e) {
 			// Any exception raised inside the checks, including one thrown from the caller's
 			// onError, is caught here. The method then returns false, and the public method skips
 			// enqueueing.
 			validateSuccess = false;

			log(createRecord(null, "failed to update device's setting,has exception:"+commandType, com.calrovia.ble.core.log.model.LogMessageType.Program_Exception, null, true));
 			e.printStackTrace();
 		}
		return validateSuccess;

 	}

	/**
	 * 发送心率区间
	 *
	 * @param deviceId 设备ID
	 * @param callback 异常处理回调
	 */
	@Override
	public void requestDataPage(String deviceId, int min, int max, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_MOMBO_PLUS_HEART_RATE_RANGE;
		// Encodes the min and max bounds into the Mombo Plus heart-rate range command.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildHeartRateRangePacket(min, max);
 		// This is the pattern most methods below repeat: build the payload, validate it, then put
 		// it in a fresh ConnectionEvent and enqueue that for the device with the caller's
 		// callback. When validation fails, nothing is enqueued and any error has already gone to
 		// the callback.
 		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_MOMBO_PLUS_HEART_RATE_RANGE);
			// Events are queued per deviceId on the process-wide PedometerCache instance.
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 按年龄发送心率区间
	 *
	 * @param deviceId 设备ID
	 * @param callback 异常处理回调
	 */
	@Override
	public void requestDataList(String deviceId, int decimal, List zones, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE;
		// decimal and the untyped zones list are passed to the encoder unchanged; this method does
		// not inspect or convert them.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildHeartRateZonesPacket(decimal, zones);
 		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送防丢设置
	 *
	 * @param deviceId 设备ID
	 * @param setting 防丢配置
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendSettings(String deviceId, com.calrovia.ble.bean.AntiLostSetting setting, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_ANTI_LOST;
		// A null payload from the anti-lost encoder is reported as error 1 by validateSend.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildAntiLostPacket(setting);
 		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_ANTI_LOST);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送心率检测设置
	 *
	 * @param deviceId 设备ID
	 * @param setting 心率检测设置
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendDeviceInfo(String deviceId, com.calrovia.ble.bean.enums.HeartDetectionSetting setting,
			ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_HEART_DETECTION;
		// The heart detection setting is encoded and tagged PUSH_HEART_DETECTION.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildHeartDetectionPacket(setting);
 		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_HEART_DETECTION);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送时间制式
	 *
	 * @param deviceId 设备ID
	 * @param setting 时间制式
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendAlarm(String deviceId, HourSystem setting, ErrorCallback callback) {
		// Encodes the HourSystem value and tags the command PUSH_TIME_FORMAT.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildTimeFormatPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_TIME_FORMAT)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_TIME_FORMAT);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送单位设置
	 * 
	 * @param deviceId 设备ID
	 * @param setting 单位
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendGoal(String deviceId, LengthUnit setting, ErrorCallback callback) {
		// Encodes the LengthUnit value and tags the command PUSH_UNIT.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildUnitPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_UNIT)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_UNIT);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送屏幕显示方式
	 *
	 * @param deviceId 设备ID
	 * @param setting 屏幕显示方式
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendSchedule(String deviceId, ScreenMode setting, ErrorCallback callback) {
		// Encodes the ScreenMode value and tags the command PUSH_SCREEN_MODE.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildScreenModePacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_SCREEN_MODE)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_SCREEN_MODE);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}

	}

	/**
	 * 发送佩戴方式
	 *
	 * @param deviceId 设备ID
	 * @param setting 佩戴方式
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendProfile(String deviceId, WearingWay setting, ErrorCallback callback) {
		// Encodes the WearingWay value and tags the command PUSH_WEARING_WAY.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildWearingWayPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_WEARING_WAY)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_WEARING_WAY);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 根据配置类型构建指令并发送
	 *
	 * @param deviceId 设备ID
	 * @param configInfo 配置类型
	 * @param data 配置数据
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendPacketWithTag(String deviceId, com.calrovia.ble.bean.enums.ConfigInfo configInfo, Object data,
			ErrorCallback callback) {
		// The whole method is skipped when callback is null, so without a callback nothing is sent
		// and nothing is logged.
		if (callback != null) {
			if (!initialized) {
				callback.onError(-2);
				return;
			}
			// The formatted address is used only to reject device ids for which formatAddress
			// returns null; the event keeps the raw deviceId.
			String address = com.calrovia.ble.util.AddressUtils.formatAddress(deviceId);
			 // createCommand chooses the encoding from configInfo. This method sets only the
			 // device id on the event, not the payload or the command type.
			 com.calrovia.ble.core.command.event.ConnectionEvent event = com.calrovia.ble.command.CommandBuilder.createCommand(configInfo, data);
			// Either failure gives error 1, the same code validateSend uses for a missing device
			// or payload.
			if (address == null || event == null) {
				callback.onError(1);
				return;
			}
			event.setDeviceId(deviceId);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送语言设置
	 *
	 * @param deviceId 设备ID
	 * @param setting 语言
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendOption(String deviceId, Language setting, ErrorCallback callback) {
		// Encodes the Language value and tags the command PUSH_LANGUAGE.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildLanguagePacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_LANGUAGE)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_LANGUAGE);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送表盘样式
	 *
	 * @param deviceId 设备ID
	 * @param setting 表盘样式
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendPreference(String deviceId, ClockDialStyle setting, ErrorCallback callback) {
		// setting.getConfig() runs before validateSend. A null setting therefore throws
		// NullPointerException here, and the callback receives no error code.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildClockDialStylePacket(setting.getConfig());
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_CLOCK_DIA_STYLE)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_CLOCK_DIA_STYLE);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送鼓励设置
	 * 
	 * @param deviceId 设备ID
	 * @param setting 鼓励信息
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendPairing(String deviceId, Encourage setting, ErrorCallback callback) {
		// Tagged PUSH_ENCOURAGE_MULTI. sendFlag, by contrast, sends PUSH_MOMBO_PLUS_ENCOURAGE_INFO
		// built from a start flag and a time type.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildEncouragePacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_ENCOURAGE_MULTI)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_ENCOURAGE_MULTI);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送事件提醒
	 *
	 * @param deviceId 设备ID
	 * @param setting 事件提醒
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendPeripheral(String deviceId, EventReminder setting, ErrorCallback callback) {
		// Encodes the EventReminder bean as one packet, not through the chunked reminder path.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildEventReminderPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_EVENT_REMINDER)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_EVENT_REMINDER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送心率预警
	 *
	 * @param deviceId 设备ID
	 * @param setting 心率预警
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendMode(String deviceId, HeartRateAlert setting, ErrorCallback callback) {
		// Encodes the heart-rate alert and tags the command PUSH_HEART_RATE_ALERT.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildHeartRateAlertPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_HEART_RATE_ALERT)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_HEART_RATE_ALERT);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送运动信息
	 *
	 * @param deviceId 设备ID
	 * @param setting 运动信息
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendMessage(String deviceId, ShortIntPair setting, ErrorCallback callback) {
		// Builds the sports info packet from a ShortIntPair and tags it PUSH_SPORTS_INFO.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildSportsInfoPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_SPORTS_INFO)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_SPORTS_INFO);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送游泳信息
	 *
	 * @param deviceId 设备ID
	 * @param setting 游泳信息
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendFirmware(String deviceId, IntValueHolder setting, ErrorCallback callback) {
		// Builds the swimming info packet from an IntValueHolder and tags it PUSH_SWIMMING_INFO.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildSwimmingInfoPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_SWIMMING_INFO)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_SWIMMING_INFO);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送用户信息，M5 型号使用专用的用户信息指令
	 *
	 * @param deviceId 设备ID
	 * @param setting 用户信息
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendCalibration(String deviceId, PedometerUserInfo setting, ErrorCallback callback) {
		// The command type depends on the product model, so it is chosen before the payload is
		// built.
		CommandType2   commandType;
		byte[] payload;
		// M5 is matched ignoring case, so m5 also takes the dedicated path. A null setting, a null
		// or empty model, or any other model falls to the generic pedometer user-info command.
		if (setting != null && !TextUtils.isEmpty(setting.getProductModel())
				&& "M5".equalsIgnoreCase(setting.getProductModel())) {
			commandType = CommandType2.PUSH_M5_USER_INFO;
			// The M5 packet is built by the bean itself rather than by CommandBuilder.
			payload =  setting.buildUserInfoPacket();
			if (validateSend(deviceId, payload, callback, commandType)) {
				com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
				event.setPayload(payload);
				event.setDeviceId(deviceId);
				event.setCommandType(CommandType2.PUSH_M5_USER_INFO);
				com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
			}

		} else {
			commandType = CommandType2.PUSH_USER_INFO_TO_PEDOMETER;
			// This branch is also reached with a null setting. If the encoder returns a null
			// payload, validateSend reports error 1.
			payload = com.calrovia.ble.command.CommandBuilder.buildUserInfoPedometerPacket(setting);
			if (validateSend(deviceId, payload, callback, commandType)) {
				com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
				event.setPayload(payload);
				event.setDeviceId(deviceId);
				event.setCommandType(CommandType2.PUSH_USER_INFO_TO_PEDOMETER);
				com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
			}
		}
	}

	/**
	 * 发送天气
	 * 
	 * @param deviceId 设备ID
	 * @param setting 天气
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendRecord(String deviceId, IndexedList setting, ErrorCallback callback) {
		// The IndexedList is encoded as the weather packet and tagged PUSH_WEATHER.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildWeatherPacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_WEATHER)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_WEATHER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送行为提醒
	 *
	 * @param deviceId 设备ID
	 * @param setting 行为提醒
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendPayload(String deviceId, BehaviorReminder setting, ErrorCallback callback) {
		// The behavior reminder is sent as one packet tagged PUSH_BEHAVIOR_REMINDER.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildBehaviorReminderPacket(setting);
		CommandType2   commandType = CommandType2.PUSH_BEHAVIOR_REMINDER;
		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(commandType);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送功能开关
	 *
	 * @param deviceId 设备ID
	 * @param setting 功能开关
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendResult(String deviceId, FunctionSwitch setting, ErrorCallback callback) {
		// The function switch bean is encoded and tagged PUSH_FUNCTION_SWITCH.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildFunctionSwitchPacket(setting);
		CommandType2   commandType = CommandType2.PUSH_FUNCTION_SWITCH;
		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(commandType);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送通用设置，提醒类设置分包发送
	 *
	 * @param deviceId 设备ID
	 * @param data 设置数据
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendTask(String deviceId, BaseBean data, ErrorCallback callback) {
		// Only ReminderBase beans take the chunked path; null data goes to the else branch.
		if (data != null && data instanceof com.calrovia.ble.bean.reminder.ReminderBase) {
			// Stored before the chunked send even if that send then fails validation, replacing
			// the callback of any earlier reminder.
			this.callback=callback;
			sendChunkedSetting(deviceId, (com.calrovia.ble.bean.reminder.ReminderBase) data, callback);
		} else {
			// Other beans are encoded by getPacketBytes and tagged with their own command id
			// through fromCode. Null data keeps CommandType2.UNKNOWN.
			byte[] payload = com.calrovia.ble.command.CommandBuilder.getPacketBytes(data);
			CommandType2   commandType = CommandType2.UNKNOWN;
			if (data != null) {
				commandType = CommandType2.fromCode(data.getCommandId());
			}
			if (validateSend(deviceId, payload, callback, commandType)) {
				com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
				event.setPayload(payload);
				event.setDeviceId(deviceId);
				event.setCommandType(commandType);
				com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
			}
		}
	}

	/**
	 * 发送自定义页面
	 *
	 * @param deviceId 设备ID
	 * @param setting 页面列表
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendList(String deviceId, List setting, ErrorCallback callback) {

		// The untyped page list is encoded into one PUSH_PAGE_CUSTOM packet.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildCustomPagePacket(setting);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_PAGE_CUSTOM)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_PAGE_CUSTOM);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送鼓励信息
	 *
	 * @param deviceId 设备ID
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendFlag(String deviceId, boolean start, int timeType, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_MOMBO_PLUS_ENCOURAGE_INFO;
		// start and timeType are encoded into the Mombo Plus encourage info command.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildEncourageInfoPacket(start, timeType);
		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_MOMBO_PLUS_ENCOURAGE_INFO);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送来电提醒
	 *
	 * @param deviceId 设备ID
	 * @param open 是否开启
	 * @param callRemind 来电提醒
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendWithFlag(String deviceId, boolean open, CallingRemind callRemind, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
		// The open flag and the CallingRemind details go into a single call-reminder packet.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildCallRemindPacket(open, callRemind);
		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送消息提醒开关
	 *
	 * @param deviceId 设备ID
	 * @param enable 是否开启
	 * @param type 消息类型
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendAction(String deviceId, boolean enable, NotificationType type, ErrorCallback callback) {
		// Uses the same command type as sendWithFlag but a simpler packet. The NotificationType
		// enum is first mapped to a protocol code by mapNotificationType.
		CommandType2   commandType = CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER;
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildCallRemindSimplePacket(enable,
				com.calrovia.ble.command.CommandBuilder.mapNotificationType(type));
		if (validateSend(deviceId, payload, callback, commandType)) {
			// The enable or disable record goes to the Message_Remind log only after validation
			// passes, so a rejected call leaves only the warning from validateSend.
			String message = "disable message remind,type=" + type;
			if (enable) {
				message = "enable message remind,type=" + type;
			}
			com.calrovia.ble.core.log.LogRecorder.getInstance().record(deviceId, com.calrovia.ble.core.log.model.LogMessageType.Message_Remind, true, message,
					null);
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 夜间模式
	 *
	 * @param deviceId 设备ID
	 * @param enable 是否启用夜间模式
	 * @param type 时段
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendValue(String deviceId, boolean enable, AtNightSetting type, ErrorCallback callback) {
		// The enable flag and the AtNightSetting period are encoded together and tagged
		// PUSH_ATNIGHT.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildAtNightPacket(enable, type);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_ATNIGHT)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_ATNIGHT);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}

	}

	/**
	 * 开启或关闭实时测量数据
	 *
	 * @param deviceId 设备ID
	 * @param enable 是否启用实时测量
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendToggle(String deviceId, boolean enable, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.REAL_TIME_MEASURE_DATA;
		// An empty array, not null, so the payload check in validateSend passes and only the
		// callback, initialization and device id are checked.
		byte[] payload = new byte[0];
		if (validateSend(deviceId, payload, callback, commandType)) {
			 // The real-time measure command is built and sent by CallServiceChecker; nothing is
			 // queued on PedometerCache here.
			 com.calrovia.ble.dispatch.CallServiceChecker.getInstance().sendRealtimeMeasure(deviceId, enable, callback);
		}
	}

	/**
	 * 心率检测模式
	 *
	 * @param deviceId 设备ID
	 * @param enable 是否启用心率检测
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendNamed(String deviceId, boolean enable, String modeID, String userID, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_HEART_RATE_DETECTION_PEDOMETER;
		// modeID and userID are passed to the encoder together with the enable flag.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildHeartRateDetectionPacket(enable, modeID, userID);
		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_HEART_RATE_DETECTION_PEDOMETER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}

	}

	/**
	 * 发送闹钟
	 *
	 * @param deviceId 设备ID
	 * @param enable 是否启用闹钟
	 * @param type 闹钟列表
	 * @param callback 异常处理回调
	 */
	@Override
	public void sendListFlag(String deviceId, boolean enable, List type, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER;
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildAlarmClockPacket(enable, type);
		if (validateSend(deviceId, payload, callback, commandType)) {
			// Besides the single payload, the event carries a list of frames from BleCommandCodec.
			// Only the single payload went through validation.
			List frames = com.calrovia.ble.protocol.BleCommandCodec.buildRecordFrames(enable, type);
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setPayloadList(frames);
			event.setCommandType(CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}

	}

	/**
	 * 更新 GPS 状态，并发送给已连接且可写的 A5 协议设备
	 * 
	 * @param enabled GPS 是否开启
	 */
	@Override
	public void setEnabled(boolean enabled) {
		// There is no caller callback here, so an uninitialized sender is only logged, and the GPS
		// state in the cache is left as it was.
		if (!initialized) {
			log(createLog("failed to update gps status,uninitialized..", 1));
			return;
		}
		com.calrovia.ble.bean.enums.GpsState gpsState=null;
		// Enabling maps to PositioningFailure and disabling to Unavailable; these are the only two
		// states this method sets.
		if(enabled){
			gpsState= com.calrovia.ble.bean.enums.GpsState.PositioningFailure;
		}else{
			gpsState=com.calrovia.ble.bean.enums.GpsState.Unavailable;
		}
		// Stored before any device check, so the cache holds the new state even when no device is
		// connected.
		com.calrovia.ble.core.command.PedometerCache.getInstance().setGpsState(gpsState);
		Map devices=com.calrovia.ble.dispatch.CallServiceChecker.getInstance().getConnectedDevices();
		// A null or empty device map ends the method quietly after the cache update.
		if(devices==null||devices.size()==0){
 			return;
		}
		Collection devs=devices.values();
		if(devs==null ||devs.size()==0){
 			return;
		}
 		
		// Built once and shared by the event of every matching device.
		byte[] payload=com.calrovia.ble.command.CommandBuilder.buildGpsStatePacket(enabled);
		for (Object object : devs) {
			// Map values are cast to LsDeviceInfo, and null entries are skipped.
			LsDeviceInfo deviceInfo=(LsDeviceInfo) object;
			if(deviceInfo==null){
				 continue;
			}
			// Only devices of type 04 that use the A5 protocol are sent the GPS state; both
			// comparisons ignore case.
			if(!"04".equalsIgnoreCase(deviceInfo.getDeviceType())){
				continue;
			}
			if(!ProtocolType.A5.toString().equalsIgnoreCase(deviceInfo.getProtocolType())){
				continue;
			}
			// The session is looked up by MAC address and must be a DeviceSyncSession before its
			// operation state is read.
			BleCommand command=com.calrovia.ble.dispatch.CallServiceChecker.getInstance().getDevice(deviceInfo.getMacAddress());
			if(command==null){
				continue;
			}
			if(!( command instanceof DeviceSyncSession)){
				continue;
			}
			GattOperation operation=command.getOperation();
			// The event is queued only when the session's current operation is ENABLE_DONE,
			// DISABLE_DONE or READ_DONE. Any other operation gets a warning log that names the
			// operation.
			if(GattOperation.ENABLE_DONE==operation
					||GattOperation.DISABLE_DONE==operation
					||GattOperation.READ_DONE==operation){
				com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
				String deviceId=deviceInfo.getMacAddress();
				event.setPayload(payload);
				event.setDeviceId(deviceId);
				event.setCommandType(CommandType2.PUSH_GPS_STATE);
				// Each queued event gets a new SessionCallback wrapping this sender, since no
				// caller callback exists.
				com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, new SessionCallback(this));
			}else{
				String message="failed to send gps status to device,status="+operation;
				log(createRecord(deviceInfo.getMacAddress(), message, com.calrovia.ble.core.log.model.LogMessageType.Warning_Message, null, true));
			}

		}
	}

	/**
	 * 判断蓝牙模块是否准备完成
	 *
	 * @return true：准备完成，false：准备未完成
	 */
	protected boolean isReady() {
		// ready latches: once the manager reports initialized, it is not asked again. Bluetooth
		// being enabled is checked on every call, so a latched ready still returns false while
		// Bluetooth is off.
		if (!ready) {
			ready = BluetoothManager2.getInstance().isInitialized();
		}
		return ready && BluetoothManager2.getInstance().isEnabled();
	}

	/**
	 * 发送自动识别设置
	 *
	 * @param deviceId 设备ID
	 * @param callback 异常处理回调
	 */
	@Override
	public void loadList(String deviceId, List rates, ErrorCallback callback) {
		// The rates list is encoded as the auto-recognition packet and tagged
		// PUSH_AUTO_RECOGNITION.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildAutoRecognitionPacket(rates);
		if (validateSend(deviceId, payload, callback, CommandType2.PUSH_AUTO_RECOGNITION)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_AUTO_RECOGNITION);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}

	/**
	 * 发送久坐提醒
	 *
	 * @param deviceId 设备ID
	 * @param type 久坐提醒列表
	 * @param callback 异常处理回调
	 */
	@Override
	public void loadListFlag(String deviceId, boolean enable, List type, ErrorCallback callback) {
		CommandType2   commandType = CommandType2.PUSH_SEDENTARY_TO_PEDOMETER;
		// The enable flag and the sedentary reminder list are encoded into one packet tagged
		// PUSH_SEDENTARY_TO_PEDOMETER.
		byte[] payload = com.calrovia.ble.command.CommandBuilder.buildSedentaryPacket(enable, type);
		if (validateSend(deviceId, payload, callback, commandType)) {
			com.calrovia.ble.core.command.event.ConnectionEvent event = new  com.calrovia.ble.core.command.event.ConnectionEvent();
			event.setPayload(payload);
			event.setDeviceId(deviceId);
			event.setCommandType(CommandType2.PUSH_SEDENTARY_TO_PEDOMETER);
			com.calrovia.ble.core.command.PedometerCache.getInstance().enqueue(deviceId, event, callback);
		}
	}
 	
 }
