/*
 * Runs on the given looper and routes each posted Message by its arg1 code, so the checker and the
 * app-facing data callback are called there rather than on the posting thread. With obj set, codes
 * 1, 2, 5, 15 and 17 reach the checker, while codes 4, 7, 12 and 16 are dropped when the checker
 * has no data callback. Unknown codes are ignored. obj must hold the type each code expects
 * (device info, DeviceMessage, String or a raw result), or the cast throws. A null message or a
 * null obj is only logged as a warning.
 */
package com.calrovia.ble.dispatch;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bloodpressure.session.CallMessageWorker;
import com.calrovia.ble.bloodpressure.session.PedometerConnection;
import com.calrovia.ble.core.log.model.LogMessageType;

class CallbackHandler extends Handler {

	final CallServiceChecker checker;

	public CallbackHandler(CallServiceChecker callServiceChecker, Looper looper) { 
		super(looper);
		this.checker = callServiceChecker; 
	}

    @Override
    public void handleMessage(Message message) {
        if (message != null && message.obj != null) {
            if (1 == message.arg1) {
                LsDeviceInfo deviceInfo = (LsDeviceInfo) message.obj;
                this.checker.onAutoConnectDisconnected(deviceInfo);
            } else if (2 == message.arg1) {
                DeviceMessage deviceData2 = (DeviceMessage) message.obj;
                this.checker.handleMeasureData(deviceData2);
            } else if (5 == message.arg1) {
                DeviceMessage deviceMessage = (DeviceMessage) message.obj;
                // The state update runs first. After that, a non-null command triggers
                // checkAutoConnect(false) unless it is a CallMessageWorker, or a
                // PedometerConnection reporting DISCONNECTED.
                this.checker.handleConnectionState(deviceMessage.getBroadcastID(), deviceMessage.getConnectionStatus(), deviceMessage.getCommand());
                
                if(deviceMessage.getCommand()!=null) {
                	BleCommand command = deviceMessage.getCommand();
                	// The empty branch means these two cases, like a null command, never start a
                	// new auto-connect check.
                	if((command instanceof CallMessageWorker)||((command instanceof PedometerConnection) && ConnectionStatus.DISCONNECTED == deviceMessage.getConnectionStatus())) {
                		;
                	}
                	else {
                		this.checker.checkAutoConnect(false);
                	}
                }
                
            } else if (7 == message.arg1 && this.checker.dataCallback != null) {
	                LsDeviceInfo deviceInfo2 = (LsDeviceInfo) message.obj;
	                this.checker.dataCallback.onDeviceInfo(deviceInfo2);
            } else if (12 == message.arg1 && this.checker.dataCallback != null) {
	                DeviceMessage userInfoMsg = (DeviceMessage) message.obj;
	                if (userInfoMsg.getDeviceInfo() != null) {
	                    LsDeviceInfo d1 = userInfoMsg.getDeviceInfo();
	                    this.checker.dataCallback.onDeprecatedReply(d1.getMacAddress(), d1.getDeviceType(), userInfoMsg.getUserInfo());
	                }
            } else if (4 == message.arg1 && this.checker.dataCallback != null) {
            		String features = (String) message.obj;
            		// arg2 is set by DeviceEventCallback.onSettings: 0 maps back to AVAILABLE and
            		// any other value to UNAVAILABLE.
            		if(message.arg2 == 0)
	            		this.checker.dataCallback.onStringItem(features, Availability.AVAILABLE);
            	    else
            	    	this.checker.dataCallback.onStringItem(features, Availability.UNAVAILABLE);

            } else if (15 == message.arg1) {
                String device = (String) message.obj;
                this.checker.processDeviceMessage(device);
            } else if (16 == message.arg1 && this.checker.dataCallback != null) {
	                DeviceMessage userInfoResultMsg = (DeviceMessage) message.obj;
	                CommandType2 cmd2 = userInfoResultMsg.getCommandType();
	                // User-info results are cast to ProductUserInfo and go to onDataSet. Every
	                // other command type goes to onExtraData with the device's MAC, read from the
	                // DeviceMessage's device info.
	                if (CommandType2.A3_PRODUCT_USER_INFO == cmd2) {
	                    ProductUserInfo userINfos = (ProductUserInfo) userInfoResultMsg.getMeasure();
	                    this.checker.dataCallback.onDataSet(userINfos);
	                } else {
		                    this.checker.dataCallback.onExtraData(userInfoResultMsg.getMeasure(),  cmd2,userInfoResultMsg.getDeviceInfo().getMacAddress());
	                }
            } else if (17 == message.arg1) {
	                this.checker.handleDeviceResult(message.obj);
            }
        } else {

            // message itself may be null here; string concatenation then prints "null" instead of
            // throwing.
            String diag = "faield to callback measure data,obj is null...; msg=" + message + "; data callback=" + String.valueOf(this.checker.dataCallback);

        	this.checker.printLogMessage(this.checker.getAdvancedLogInfo(null, diag, LogMessageType.Warning_Message, null, false));
        }
    }
}
