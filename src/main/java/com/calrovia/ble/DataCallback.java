/*
 * Abstract receiver of event records and connection-quality values; both hooks do nothing unless a
 * subclass overrides them.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.BleEventRecord;
import com.calrovia.ble.bean.enums.ConnectionQuality;

/**
 * Data callback class
 */
public abstract class DataCallback {

    public void onSample(BleEventRecord hardwareData) {
    }

    public void onRecord(ConnectionQuality connectionQuality) {
    }

}
