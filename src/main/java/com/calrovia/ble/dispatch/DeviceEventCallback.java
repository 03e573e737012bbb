/*
 * Receives device-layer events and turns most of them into Messages posted to the checker's
 * callbackHandler, so they are handled on that handler's looper. Each event gets a fixed arg1 code
 * matching a CallbackHandler branch: 7 for connected device info, 2 for command and characteristic
 * data, 4 for setting availability, 5 for connection state, 12 for user-info updates, 16 for
 * parsed data and 17 for raw results. A few events act directly on this thread. onDeviceProtocol
 * refreshes the scan registry and device state and rechecks auto-connect. A DISCONNECTED state
 * stops history receiving before the message is posted. Push results go straight to the pedometer
 * cache.
 */
package com.calrovia.ble.dispatch;

import android.os.Message;
import android.text.TextUtils;

import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.scan.ConnectionRegistry;

import java.util.UUID;

class DeviceEventCallback extends DeviceCallback {

	final CallServiceChecker checker;

	DeviceEventCallback(CallServiceChecker callServiceChecker) { 
		this.checker = callServiceChecker; 
	}

    @Override
    public void onConnectionChanged(BleCommand directive, boolean flag) {

        this.checker.printDebugMessage("incoming call message process result:" + flag);

    }

    @Override
    public synchronized void onDeviceConnected(LsDeviceInfo deviceInfo) {
        if (deviceInfo != null) {
            Message message = this.checker.callbackHandler.obtainMessage();
            message.obj = deviceInfo;
            message.arg1 = 7;
            this.checker.callbackHandler.sendMessage(message);
        }
    }
    
    @Override
    public synchronized void onDeviceProtocol(LsDeviceInfo deviceInfo, BleCommand protocol) {
        // Without a device or its MAC, the event is only logged as a warning. Otherwise the
        // registry entry, the checker's device state and an auto-connect check (flag true) are
        // refreshed in that order.
        if (deviceInfo != null && deviceInfo.getMacAddress() != null) {
        	ConnectionRegistry.getInstance().updateScanDevice(deviceInfo.getMacAddress());
            this.checker.updateDeviceState(deviceInfo.getBroadcastID());
            this.checker.checkAutoConnect(true);

        } else {

            String userInfoDiag = "failed to restart data sync,no device:" + deviceInfo;

        	this.checker.printLogMessage(this.checker.getAdvancedLogInfo(null, userInfoDiag, LogMessageType.Warning_Message, null, true));
        }
    }

    @Override
    public void onDeviceData(LsDeviceInfo deviceInfo, DeviceMeasure measure,CommandType2 type) {
    	// Posted without null checks. The handler's code 16 branch chooses between onDataSet and
    	// onExtraData from the command type stored here.
    	DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setDeviceInfo(deviceInfo);
        deviceMessage.setMeasure(measure);
        deviceMessage.setCommandType(type); 
        Message message = this.checker.callbackHandler.obtainMessage();
        message.arg1 = 16;
        message.obj = deviceMessage;
        this.checker.callbackHandler.sendMessage(message);
	}
	
	 @Override
	    public void onDeviceResult(LsDeviceInfo deviceInfo, Object obj) {
	        // The result object is posted unchanged as code 17 and deviceInfo is not forwarded. A
	        // null obj ends in the handler's warning log instead of handleDeviceResult.
	        Message message = this.checker.callbackHandler.obtainMessage();
	        message.obj = obj;
	        message.arg1 = 17;
	        this.checker.callbackHandler.sendMessage(message);
	}

    @Override
    public synchronized void onDeviceCommand(LsDeviceInfo deviceInfo, String content, CommandType2 type) {
    	DeviceLogger.log(this, "Data Results: CommandType=" + type + "; sourceData=" + content, 3);
        // A missing device, or null or empty content, is not posted. The warning goes both to
        // LogRecorder and to DeviceLogger at level 1.
        if (deviceInfo != null && content != null && content.length() > 0) {
        	DeviceMessage deviceMessage = new DeviceMessage();
            deviceMessage.setData((Object) content);
            deviceMessage.setDeviceInfo(deviceInfo);
            deviceMessage.setCommandType(type);

            Message message = this.checker.callbackHandler.obtainMessage();
            message.obj = deviceMessage;
            message.arg1 = 2;
            // arg2 repeats the command type's numeric value next to the DeviceMessage that also
            // stores the type.
            message.arg2 = type.getValue();
            this.checker.callbackHandler.sendMessage(message);

        } else {

            String userInfoDiag = "failed to return measure data,is null; device=" + deviceInfo + ";data=" + content;

            LogRecorder.getInstance().record(null, LogMessageType.Warning_Message, true, userInfoDiag, null);
            
            DeviceLogger.log(this, userInfoDiag, 1);
        }
    }

    @Override
    public synchronized void onDeviceConfig(LsDeviceInfo deviceInfo, String content, UserInfo info) {
        if (deviceInfo == null) {

            String userInfoDiag = "failed to handle user info update result,is null...";

        	this.checker.printLogMessage(this.checker.getAdvancedLogInfo(null, userInfoDiag, LogMessageType.Warning_Message, null, true));

        } else {

            String userInfoDiag = "update device user info=" + info + "; success!";
        	this.checker.printLogMessage(this.checker.getAdvancedLogInfo(deviceInfo.getMacAddress(), userInfoDiag, LogMessageType.Push_Message,null, true));

        	// The cache is updated on this thread before the code 12 message is queued for the
        	// handler.
        	PedometerCache.getInstance().updateUserInfo(info, deviceInfo.getMacAddress(), content);

            DeviceMessage deviceMessage = new DeviceMessage();
            deviceMessage.setDeviceInfo(deviceInfo);
            deviceMessage.setUserInfo( info);

            Message message = this.checker.callbackHandler.obtainMessage();
            message.obj = deviceMessage;
            message.arg1 = 12;
            this.checker.callbackHandler.sendMessage(message);
        }
    }

    @Override
	public void onCharacteristicChanged(LsDeviceInfo deviceInfo, String sourceData, UUID serviceId, UUID characteristicId) {
		// This is the only event here that checks callbackHandler for null; it also skips empty
		// data. The payload is tagged REAL_TIME_MEASURE_DATA while arg2 carries UNKNOWN's value,
		// and it travels the same code 2 path as command data.
		if(deviceInfo == null || TextUtils.isEmpty(sourceData) || this.checker.callbackHandler == null)
			return;
		DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setData((Object) sourceData);
        deviceMessage.setDeviceInfo(deviceInfo);
        deviceMessage.setCommandType( CommandType2.REAL_TIME_MEASURE_DATA);
        deviceMessage.setServiceUuid( serviceId);
        deviceMessage.setCharacteristicUuid( characteristicId);

        Message message = this.checker.callbackHandler.obtainMessage();
        message.obj = deviceMessage;
        message.arg1 = 2;
        message.arg2 = CommandType2.UNKNOWN.getValue();
        this.checker.callbackHandler.sendMessage(message);
	}

    @Override
    public synchronized void onSettings(String formatType, Availability status) {
    	
    	// UNAVAILABLE gives 1; any other status, including null, gives 0. CallbackHandler turns
    	// these back into UNAVAILABLE or AVAILABLE.
    	int code = status == Availability.UNAVAILABLE ?1:0;
    	
        Message message = this.checker.callbackHandler.obtainMessage();
        message.obj = formatType;
        message.arg2 = code;
        message.arg1 = 4;
        this.checker.callbackHandler.sendMessage(message);
    }

    @Override
    public synchronized void onProtocolEvent(String broadcastID, ConnectionStatus connectionStatus, BleCommand protocolEvent) {
    	// stopReceiving runs on this thread for every DISCONNECTED event, before the state message
    	// is queued.
    	if(connectionStatus == ConnectionStatus.DISCONNECTED) {
    		this.checker.historySyncManager.stopReceiving(broadcastID);
    	}
    	DeviceMessage deviceMessage = new DeviceMessage();
        deviceMessage.setConnectionStatus(connectionStatus);
        deviceMessage.setBroadcastID(broadcastID);
        deviceMessage.setCommand(protocolEvent);

        Message message = this.checker.callbackHandler.obtainMessage();
        message.arg1 = 5;
        message.obj = deviceMessage;
        this.checker.callbackHandler.sendMessage(message);
    }

    /** a pushed command's result goes to the command queue, which answers its caller */
    @Override
    public void onPushResult(String mac, CommandType2 command, int code) {
        PedometerCache.getInstance().onPushResult(mac, command, code);
    }
}
