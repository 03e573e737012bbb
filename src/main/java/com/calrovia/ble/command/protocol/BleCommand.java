/*
 * The abstract face of a device session that other code, such as the pairing manager, uses to read
 * the session's last operation, upgrade state and device, and to end it.
 */
package com.calrovia.ble.command.protocol;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.core.log.BleLogger;

/** 一个设备会话对外的状态与控制 */
public abstract class BleCommand extends BleLogger {

    /** the last GATT operation the session finished */
    public abstract GattOperation getOperation();

    public abstract UpgradeState getUpgradeState();

    public abstract LsDeviceInfo getDeviceInfo();

    /** whether the session is still in use */
    public abstract boolean isEnabled();

    /** ends the session */
    public abstract void stop();
}
