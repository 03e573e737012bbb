/*
 * Runs after a device's history packets stop for the manager's timeout. It drops its own entry
 * from the timeouts map and reports END 100 through notifyState, which ignores it unless that
 * address is in START or SYNCING.
 */
package com.calrovia.ble.dispatch;

import com.calrovia.ble.MeasureCallback;
import com.calrovia.ble.bean.enums.SyncPhase;

class HistoryTimeoutTask implements Runnable {

	final HistorySyncManager manager;

    private String broadcastId;
    private MeasureCallback callback;

    public HistoryTimeoutTask(HistorySyncManager historySyncManager, String broadcastID, MeasureCallback measureCallback) {
		this.manager = historySyncManager; 
        broadcastId = broadcastID;
        callback = measureCallback;
    }

    @Override
    public void run() {
        if (((HistoryTimeoutTask) this.manager.timeouts.get(this.broadcastId)) != null) {
            this.manager.timeouts.remove(this.broadcastId);
        }
        this.manager.notifyState(this.callback, this.broadcastId, SyncPhase.END, 100);
    }
}
