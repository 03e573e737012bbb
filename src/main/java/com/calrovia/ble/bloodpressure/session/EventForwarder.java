/*
 * Passes each decoded cipher result to the connection's registered callback along with its device
 * info, and drops the result when no callback is set.
 */
package com.calrovia.ble.bloodpressure.session;

import com.calrovia.ble.protocol.codec.CipherCallback;

class EventForwarder extends CipherCallback {

	final PedometerConnection connection;

	@Override
	public void onResult(String address, Object data) {
		if (connection.getCallback() != null) {
			connection.getCallback().onDeviceDataReceived(connection.deviceInfo, data);
		}
	}

	EventForwarder(PedometerConnection connection) {
		this.connection = connection;
	}
}
