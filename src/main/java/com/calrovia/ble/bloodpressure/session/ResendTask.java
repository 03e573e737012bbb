/*
 * Writes the head of the connection's command queue again without removing it. If the queue is
 * empty, peek passes null to sendCommand.
 */
package com.calrovia.ble.bloodpressure.session;

/** The command in flight got no answer in time: it is written again. */
class ResendTask implements Runnable {

    final SyncDeviceConnection connection;

    ResendTask(SyncDeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void run() {
        connection.sendCommand(connection.commandQueue.peek());
    }
}
