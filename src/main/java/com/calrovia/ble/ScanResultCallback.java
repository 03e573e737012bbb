/*
 * Completion relay for a DeviceSettingSender that sends queued byte packets one at a time. Each
 * success submits the next queued packet through the PedometerCache singleton. The sender's
 * callback is told once, on an error, an empty queue or an empty packet, and is then cleared.
 */
package com.calrovia.ble;

class ScanResultCallback extends ErrorCallback {

    ScanResultCallback(DeviceSettingSender owner) {
        super();
        this.owner = owner;
    }

    private final DeviceSettingSender owner;

    @Override
    public void onInt(int weightData) {
        // Nulling the callback after the first report turns any later error or success into a
        // no-op.
        if (owner.callback != null) {
            owner.callback.onInt(weightData);
            owner.callback = null;
        }
    }

    @Override
    public void onString(String userNumber) {
        if (owner.pendingPackets == null || owner.pendingPackets.isEmpty()) {
            if (owner.callback != null) {
                owner.callback.onString(userNumber);
                owner.callback = null;
            }
            return;
        }

        // send the next queued packet; the callback is only notified once the queue is drained
        byte[] packet = owner.pendingPackets.remove(0);
        // A null or empty packet ends the run as a success; any packets after it stay queued.
        if (packet == null || packet.length == 0) {
            if (owner.callback != null) {
                owner.callback.onString(userNumber);
                owner.callback = null;
            }
            return;
        }

        com.calrovia.ble.core.command.event.ConnectionEvent event = new com.calrovia.ble.core.command.event.ConnectionEvent();
        event.setPayload(packet);
        event.setDeviceId(userNumber);
        event.setCommandType(com.calrovia.ble.bean.enums.CommandType2.PUSH_KCHIING_REMINDER);
        // The device id string is the submission key; the outcome comes back through
        // owner.internalCallback.
        com.calrovia.ble.core.command.PedometerCache.getInstance().submit(userNumber, event, owner.internalCallback);
    }
}
