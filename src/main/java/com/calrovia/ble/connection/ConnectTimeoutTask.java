/*
 * Fires when a Wi-Fi config connect attempt has run too long. With Bluetooth on, it reports a
 * config failure with code 21, disconnects and ends the session with CANCEL. With Bluetooth off,
 * it only logs and leaves the session as it is.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.ConfigResult;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.core.log.model.LogMessageType;

class ConnectTimeoutTask implements Runnable {
    final WifiConfigConnection  owner;
    ConnectTimeoutTask( WifiConfigConnection owner){
        this.owner =  owner;
    }
    @Override
    public void run() {
        if(!BluetoothManager2.getInstance().isBluetoothEnabled()){
            owner.printLog(owner.createLog(owner.deviceAddress, "unhandle connection request,bluetooth status error..", LogMessageType.Reconnect_Message, null, false));
        }else{
            owner.notifyConfigResult(owner.deviceInfo, ConfigResult.CONFIG_FAILURE, 21);
            owner.disconnectDevice();
            owner.finishConfig(CloseReason.CANCEL);
        }
    }
}
