/*
 * Runs when an upgrade scan times out. If Bluetooth is on, scanning is enabled and an upgrade
 * callback exists, it logs a Scan_Timeout entry and calls onCompleted, but only in upgrade mode
 * with a positive upgradeScanTimeout. If any of those first three checks fails, it only logs a
 * Scan_Message entry and never calls the callback.
 */
package com.calrovia.ble.scan;

import com.calrovia.ble.bean.enums.ScanMode;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.core.log.model.LogMessageType;

class UpgradeScanTimeoutTask implements Runnable {

	final ConnectionRegistry registry;

	UpgradeScanTimeoutTask(ConnectionRegistry connectionRegistry) { 
		this.registry = connectionRegistry; 
	}

    @Override
    public void run() {
        if (BluetoothManager2.getInstance().isBluetoothEnabled() && this.registry.isScanEnabled() && registry.upgradeScanCallback!=null) {
            if (ScanMode.SCAN_FOR_UPGRADE == this.registry.scanMode && registry.upgradeScanTimeout>0) {
            	registry.printLogMessage(registry.getGeneralLogInfo(null, "no scan results about upgrade device broadcast....", LogMessageType.Scan_Timeout,null, false));
            	registry.upgradeScanCallback.onCompleted();
            }
        } else {
        	registry.printLogMessage(registry.getGeneralLogInfo(null, "no permission to callback upgrading scan timeout", LogMessageType.Scan_Message,null, true));
        }
    }
}
