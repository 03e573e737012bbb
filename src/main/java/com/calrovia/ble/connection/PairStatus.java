/*
 * Outcomes a pairing can end with, from the default through each failure cause.
 */
package com.calrovia.ble.connection;

/** 配对结果 */
public enum PairStatus {
    DEFAULT,
    SUCCESS,
    FAIL,
    TIMEOUT,
    REGISTER_FAIL,
    FAILED_BLUETOOTH_CLOSE,
    FAILED_USER_CANCEL;
}
