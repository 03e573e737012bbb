/*
 * Scheduled after a write whose answer the session awaits; the session repeats its last write.
 */
package com.calrovia.ble.connection;

/** The device did not answer the last write in time: the write is sent again. */
class ResendTask implements Runnable {

    final PairingSession session;

    ResendTask(PairingSession session) {
        this.session = session;
    }

    @Override
    public void run() {
        session.resendLastWrite();
    }
}
