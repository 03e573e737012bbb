/*
 * Result callback for sending an incoming-call message. onInt reports failure and onString reports
 * success, each only as a checker debug message; the error code and the data are not used.
 */
package com.calrovia.ble.dispatch;

import com.calrovia.ble.CallbackAdapter;

class IncomingCallCallback extends CallbackAdapter {

	final CallServiceChecker checker;

	IncomingCallCallback(CallServiceChecker callServiceChecker) { 
		this.checker = callServiceChecker; 
	}

	@Override
    public void onInt(int error) {
           this.checker.printDebugMessage("send incoming call message failure");
    }

    @Override
    public void onString(String data) {
        this.checker.printDebugMessage("send incoming call message success");
    }
}
