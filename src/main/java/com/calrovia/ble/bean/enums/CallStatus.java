/*
 * Phone call states (idle, ringing and off-hook), with no numeric codes attached.
 */
package com.calrovia.ble.bean.enums;

/** 来电状态 */
public enum CallStatus {
    IDLE,
    RINGING,
    OFFHOOK;
}
