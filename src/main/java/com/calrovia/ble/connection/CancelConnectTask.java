/*
 * Deferred cancel of a pending connection. If Bluetooth is off when it runs, it only logs;
 * otherwise it releases the owner's link and cancels the connection with reason CANCEL.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.core.log.model.LogMessageType;

class CancelConnectTask implements Runnable {
    final DeviceConnection owner;
    
    CancelConnectTask(DeviceConnection connection) {
        this.owner = connection;
    }
	
	@Override
	public void run() {
		boolean isOpen = BluetoothManager2.getInstance().isEnabled();
		if(!isOpen){

			String errorMessage = "unhandle connection request,bluetooth status error..";

            this.owner.postMessage(this.owner.createMessage(this.owner.deviceAddress, errorMessage,
					LogMessageType.Reconnect_Message, null, false));


			return;
		}
			
		this.owner.release();
	    this.owner.cancelConnection(CloseReason.CANCEL,-1);
	}

}
