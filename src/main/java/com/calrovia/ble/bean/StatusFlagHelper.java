/*
 * Turns the flag of a battery reading into text for logs.
 */
package com.calrovia.ble.bean;

/** 电量读数的标志位说明 */
public final class StatusFlagHelper {

    private StatusFlagHelper() {
    }

    /** bit value 1: voltage present, 2: device percentage present */
    public static String describe(int flag) {
        // For example, flag 3 gives "0x3 voltage percent". Other bits show only in the hex part.
        return "0x" + Integer.toHexString(flag) + ((flag & 1) != 0 ? " voltage" : "") + ((flag & 2) != 0 ? " percent" : "");
    }
}
