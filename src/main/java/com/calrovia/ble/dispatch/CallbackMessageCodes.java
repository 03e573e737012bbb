/*
 * Names integer codes for the dispatch handler's Message.arg1. CallbackHandler and
 * DeviceEventCallback use the same numbers as literals rather than reading these fields.
 */
package com.calrovia.ble.dispatch;

import com.calrovia.ble.core.BaseMessageCodes;

public abstract class CallbackMessageCodes extends BaseMessageCodes {
	
	final int msgDeviceInfo = 1;
	final int msgMeasureData = 2;
	final int msgStatus = 3;
	final int msgAvailability = 4;
	final int msgDisconnect = 5;
	final int msgDeviceCallback = 7;
	final int msgUserInfo = 12;
	final int msgSyncProgress = 13;
	final int msgSyncStart = 14;
	final int msgBroadcastStop = 15;
	final int msgProductUserInfo = 16;
	final int msgHistoryData = 17;
	
	
	public CallbackMessageCodes() {
		super();
	}

}
