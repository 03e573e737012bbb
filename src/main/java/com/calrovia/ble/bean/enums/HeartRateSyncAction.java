/*
 * Heart-rate sync actions, with UNKNOWN first and no numeric codes.
 */
package com.calrovia.ble.bean.enums;

/** 心率同步动作 */
public enum HeartRateSyncAction {
    UNKNOWN,
    START,
    STOP;
}
