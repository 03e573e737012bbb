/*
 * Static helper that is never instantiated; its one method packs the local clock into the ten-byte
 * Current Time layout.
 */
package com.calrovia.ble.bean;

import java.util.Calendar;

/** 蓝牙 Current Time (0x2A2B) 数据 */
public final class DeviceTimeUtils {

    private DeviceTimeUtils() {
    }

    /** year (two bytes, least significant first), month, day, hour, minute, second, weekday (1 Monday), 0, 0 */
    public static byte[] currentTimeData() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar counts Sunday as 1 through Saturday as 7. Adding 5, taking mod 7 and adding 1
        // turns Monday's 2 into 1 and Sunday's 1 into 7.
        int weekday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Calendar months start at 0, hence the +1.
        return new byte[] { (byte) year, (byte) (year >> 8), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY), (byte) c.get(Calendar.MINUTE),
                (byte) c.get(Calendar.SECOND), (byte) weekday, 0, 0 };
    }
}
