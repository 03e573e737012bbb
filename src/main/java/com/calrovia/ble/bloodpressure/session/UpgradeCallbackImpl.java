/*
 * Relays a firmware upgrade's progress and final result to the upgrade listener stored on a
 * DeviceSyncSession. When the upgrade completes, it records the final state on the session and
 * clears the session's upgrade file and listener, so the session no longer counts as upgrading.
 */
package com.calrovia.ble.bloodpressure.session;

import com.calrovia.ble.TransferListener;
import com.calrovia.ble.bean.enums.UpgradeState;

/**
 * The upgrade a DeviceSyncSession handed to UpgradeService: progress and the result go on to the
 * session's upgrade listener; once it is over the session is no longer upgrading.
 */
class UpgradeCallbackImpl implements TransferListener {

    final DeviceSyncSession session;

    UpgradeCallbackImpl(DeviceSyncSession session) {
        this.session = session;
    }

    @Override
    public void onProgress(int progress) {
        if (session.upgradeListener != null) {
            session.upgradeListener.onProgress(progress);
        }
    }

    @Override
    public void onComplete(String mac, UpgradeState state, int code) {
        // The listener is read into a local before the session's field is cleared, so the final
        // onComplete still reaches it. A listener set on the session after this point gets
        // nothing.
        TransferListener listener = session.upgradeListener;
        session.upgradeStatus = state;
        session.upgradeFile = null;
        session.upgradeListener = null;
        if (listener != null) {
            listener.onComplete(mac, state, code);
        }
    }
}
