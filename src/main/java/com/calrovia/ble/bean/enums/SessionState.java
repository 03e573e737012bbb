/*
 * The manager's work states, from FREE through search, pairing and data receive to firmware
 * upgrade.
 */
package com.calrovia.ble.bean.enums;

/** 管理器的工作状态 */
public enum SessionState {
    FREE,
    DEVICE_SEARCH,
    DEVICE_PAIR,
    DATA_RECEIVE,
    UPGRADE_FIRMWARE_VERSION;
}
