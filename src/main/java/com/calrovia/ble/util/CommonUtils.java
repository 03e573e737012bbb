/*
 * Small helpers for the phone's per-run id, the local time zone offset and null-or-empty checks.
 */
package com.calrovia.ble.util;

import java.util.Collection;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

/** 通用工具: 本机标识、时区与空值判断 */
public final class CommonUtils {

    private static String deviceId;

    private CommonUtils() {
    }

    /**
     * This phone's id for the devices, made once per run: six hex digits of the current time in
     * seconds, then six random hex digits.
     */
    public static synchronized String getDeviceId() {
        if (deviceId == null) {
            long seconds = System.currentTimeMillis() / 1000;
            // The id is the low 24 bits of the epoch seconds plus a random 0..0xFFFFFF, each as
            // six upper-case hex digits, so it is twelve characters long. The method is
            // synchronized so that concurrent first calls share one id.
            deviceId = String.format(Locale.US, "%06X%06X", seconds & 0xFFFFFF, new Random().nextInt(0x1000000));
        }
        return deviceId;
    }

    /** the local zone's offset from UTC in milliseconds */
    public static int getTimeZoneOffset() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /** no city is configured, so 0 */
    public static int getCityCode() {
        return 0;
    }

    /** null, or an empty text or collection */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        // Anything else, a Map or an array included, counts as not empty.
        return value instanceof Collection && ((Collection) value).isEmpty();
    }
}
