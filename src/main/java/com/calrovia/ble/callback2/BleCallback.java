/*
 * Scan callback base whose completion and per-result hooks do nothing by default.
 */
package com.calrovia.ble.callback2;

import com.calrovia.ble.bean.ScanResult;

public abstract class BleCallback {
    public void onCompleted() {
    }
    public void onResult(ScanResult scanResult) {
    }
}
