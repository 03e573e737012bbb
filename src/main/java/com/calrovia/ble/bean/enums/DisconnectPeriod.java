/*
 * Categories for the interval between disconnects, with no numeric codes attached.
 */
package com.calrovia.ble.bean.enums;

/** 两次断开的间隔 */
public enum DisconnectPeriod {
    UNKNOWN,
    PERIOD_600,
    PERIOD_MAX;
}
