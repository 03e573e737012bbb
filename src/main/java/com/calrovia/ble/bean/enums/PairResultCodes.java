/*
 * Pairing result codes, with a lookup from a code to a name for logs.
 */
package com.calrovia.ble.bean.enums;

/** 配对结果码 */
public enum PairResultCodes {
    SUCCESS(0),
    FAILED(4),
    BLUETOOTH_CLOSED(5),
    REGISTER_FAILED_OR_TIMEOUT(9),
    UNKNOWN(-2);

    private final int value;

    PairResultCodes(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** the constant's name for a code, for logs */
    public static String getDescription(int code) {
        for (PairResultCodes c : values()) {
            if (c.value == code) {
                return c.name();
            }
        }
        return "UNKNOWN(" + code + ")";
    }
}
