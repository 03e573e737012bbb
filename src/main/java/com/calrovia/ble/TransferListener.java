/*
 * Reports transfer progress as an int, then completion with an UpgradeState.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.enums.UpgradeState;

public interface TransferListener {

    void onProgress(int userUnit);

    void onComplete(String newPedometer, UpgradeState name, int state);
}
