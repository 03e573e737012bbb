/*
 * Checks that Bluetooth is on before acting on the session: if it is off, it only logs a reconnect
 * message and returns. Otherwise it asks the session to reconnect and then ends pairing with
 * CANCEL.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.core.log.model.LogMessageType;

class BluetoothCheckCancelTask implements Runnable {
    final PairDeviceHandler session;

    BluetoothCheckCancelTask(PairDeviceHandler session) {
        this.session = session;
    }

    @Override
    public void run() {
        if (!BluetoothManager2.getInstance().isEnabled()) {
            this.session.handleMessage(this.session.createMessage(this.session.deviceKey, "unhandle connection request,bluetooth status error..", LogMessageType.Reconnect_Message, null, false));
            return;
        }
        // Reconnect runs before endPairing, so the reconnect is already under way when pairing is
        // closed.
        this.session.reconnect();
        this.session.endPairing(CloseReason.CANCEL);
    }
}
