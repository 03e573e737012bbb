/*
 * Runs on the session's handler after an unrequested pairing disconnect and leaves the choice to
 * retry or fail to the session.
 */
package com.calrovia.ble.connection;

/** After an unexpected disconnect while pairing: try again, or give up after the last try. */
class ReconnectTask implements Runnable {

    final PairingSession session;

    ReconnectTask(PairingSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.reconnectOrFail();
    }
}
