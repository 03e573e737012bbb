/*
 * GATT fault kinds, each paired with a fixed int code that getCode returns, numbered 1 to 5 in
 * declaration order.
 */
package com.calrovia.ble.core.exception.model;

/** GATT 异常类型 */
public enum ExceptionType {
    ABNORMAL_DISCONNECTED(1),
    FREQUENTLY_DISCONNECTED(2),
    CONNECT_FAILURE_WITH_SCAN_RESULT(3),
    CONNECT_FAILURE_WITHOUT_SCAN_RESULT(4),
    GATT_RESOURCE_BLOCKING(5);

    private final int code;

    ExceptionType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
