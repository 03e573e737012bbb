/*
 * Calendar helpers working in the device's default time zone, plus a packed BCD timestamp for the
 * device.
 */
package com.elvitec.android.aoyahealth.pillow.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 止鼾枕的日期工具
 */
public class DateUtils {

    public static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    /** 某天中午12点 */
    public static long dayNoonMillis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear zeroes the milliseconds too, so two calls for the same day return the same value.
        calendar.clear();
        // month is zero-based as in Calendar, so 0 means January.
        calendar.set(year, month, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    /** 下一天的同一时刻 */
    public static long nextDayMillis(long millis) {
        Calendar calendar = toCalendar(millis);
        // Adding a calendar day rather than 24 hours keeps the same wall-clock time across
        // daylight-saving changes.
        calendar.add(Calendar.DATE, 1);
        return calendar.getTimeInMillis();
    }

    /** yyyy-MM-dd */
    public static String formatDay(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(millis);
    }

    /** 6 字节 BCD：年(后两位) 月 日 时 分 秒 */
    public static byte[] toBcdTime(long millis) {
        Calendar c = toCalendar(millis);
        // MONTH is zero-based, hence the +1, and the year keeps only its last two digits.
        int[] fields = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)};
        byte[] bcd = new byte[6];
        for (int i = 0; i < 6; i++) {
            // The tens digit goes in the high nibble and the units in the low nibble, so 45
            // minutes becomes 0x45. Every field is below 100, so each one fits a single byte.
            bcd[i] = (byte) ((fields[i] / 10 << 4) | fields[i] % 10);
        }
        return bcd;
    }
}
