/*
 * Unbind result codes, with a lookup from a code to a name for logs. The codes are not in order,
 * and FAILED and UNKNOWN are negative.
 */
package com.calrovia.ble.bean.enums;

/** 解绑结果码 */
public enum UnbindResultCodes {
    SUCCESS(0),
    FAILED(-1),
    USER_CANCEL(4),
    BLUETOOTH_CLOSED(5),
    TIMEOUT(8),
    UNKNOWN(-2);

    private final int value;

    UnbindResultCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** the constant's name for a code, for logs */
    public static String getDescription(int code) {
        for (UnbindResultCodes c : values()) {
            if (c.value == code) {
                return c.name();
            }
        }
        return "UNKNOWN(" + code + ")";
    }
}
