/*
 * Turns a connect callback into progress on the owner. Both onInt and onString record 0 or -1 on
 * the device info, depending on owner.success, and then report the owner's next step. The value
 * passed in is used only by the superclass call.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.CallbackAdapter;

class ConnectionStateListener extends CallbackAdapter {

	final DeviceConnection owner;

	ConnectionStateListener(DeviceConnection owner) {
		this.owner = owner;
	}

	@Override
	public void onInt(int result) {
		super.onInt(result);

		if (owner.success) {

			owner.updateConnectionResult(owner.deviceInfo, 0);
		} else {

			owner.updateConnectionResult(owner.deviceInfo, -1);
		}

		owner.reportConnectionState(owner.nextStep());
	}

	@Override
	public void onString(String data) {
		super.onString(data);
		if (owner.success) {

			owner.updateConnectionResult(owner.deviceInfo, 0);
		} else {

			owner.updateConnectionResult(owner.deviceInfo, -1);
		}

		owner.reportConnectionState(owner.nextStep());
	}

}
