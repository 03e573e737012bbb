/*
 * Routes status changes from core components to a BleManager. A change from a PairingManager is
 * reported with a pair-centre message and then empties the ConnectionRegistry singleton. A change
 * from an UpgradeService is only reported. A null source or any other type is ignored.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.core.BaseMessageCodes;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.callback.PairingManager;
import com.calrovia.ble.scan.ConnectionRegistry;
import com.calrovia.ble.core.upgrade.UpgradeService;

class PairStatusListener extends DeviceCallback {
    PairStatusListener(BleManager owner) {
        super();
        this.owner = owner;
    }

    private final BleManager owner;

    @Override
    public void onCommand(BaseMessageCodes statusManager, SessionState errorCode) {
        if (statusManager == null) {
            return;
        }

        // Tested first and returns early, so the registry is cleared only for pairing changes.
        if (statusManager instanceof PairingManager) {
            BleManager.handleStatusChange(owner, errorCode, "on status change from pair centre");
            ConnectionRegistry.getInstance().clear();
            return;
        }

        if (statusManager instanceof UpgradeService) {
            BleManager.handleStatusChange(owner, errorCode, "on status change from upgrade centre");
        }
    }
}
