/*
 * How much data a sync covers: all of it, the call service, or a user-defined set.
 */
package com.calrovia.ble.bean.enums;

/** 数据同步范围 */
public enum SyncScope {
    ALL,
    CALL_SERVICE,
    USER_DEFINED;
}
