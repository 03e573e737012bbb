/*
 * Updates the checker's list of call-service devices for the given scope. CALL_SERVICE adds each
 * device's formatted address once and skips addresses that format to null. ALL applies only when
 * the list is non-empty: it clears the list and asks each listed device's connection to start data
 * sync. It logs a warning when that connection is missing or is not a DeviceSyncSession. Any other
 * scope does nothing.
 */
package com.calrovia.ble.dispatch;

import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.AddressUtils;

import java.util.List;

class SyncSwitchTask implements Runnable {

	final CallServiceChecker checker;

    final SyncScope scope;
    final List<String> devices;

	SyncSwitchTask(CallServiceChecker callServiceChecker, SyncScope syncScope, List<String> list) { 
		this.checker = callServiceChecker; 
		scope = syncScope;
		devices = list;
	}

    @Override
    public void run() {
        String tempPartMac;
        if (SyncScope.CALL_SERVICE == scope) {
            for (String fullMac : devices) {
            	tempPartMac = AddressUtils.formatAddress(fullMac);
                if (tempPartMac != null) {
                	if(!checker.callServiceDevices.contains(tempPartMac)) {
                		checker.callServiceDevices.add(tempPartMac);
                	}
                }
            }
        } else if (checker.callServiceDevices.size() > 0) {
            if (SyncScope.ALL == scope) {
            	checker.callServiceDevices.clear();
                for (String temps : devices) {
                    // The lookup uses the raw string from devices, not the formatted address used
                    // in the CALL_SERVICE branch.
                    BleCommand command = this.checker.getDeviceConnection(temps);
                    if (command != null && (command instanceof DeviceSyncSession)) {
						((DeviceSyncSession) command).startDataSync();
					}
                	else {
                		String diag = "failed to enable data syncing  >> " + command + "; key=" + temps;
                	
                    	checker.printLogMessage(checker.getGeneralLogInfo(null, diag, LogMessageType.Warning_Message, null, true));
                	}
                }
            }
        }
    }
}
