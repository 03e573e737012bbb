/*
 * Reads the local clock, formats device times and time zone bytes, and decodes the user info and
 * user list entries that scales send. The date getters and formatTime use the phone's default time
 * zone.
 */
package com.calrovia.ble.util;

import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.Gender;
import com.calrovia.ble.bean.enums.WeightUnit;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 时间、整数与设备上报的用户数据的编解码 */
public final class IntCodec {

    private IntCodec() {
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getMonth() {
        // Calendar.MONTH counts from 0, so January gives 1. Each getter reads the clock again, so
        // a set of calls that spans a second or midnight can mix two moments.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static int getHour() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static int getMinute() {
        return Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static int getSecond() {
        return Calendar.getInstance().get(Calendar.SECOND);
    }

    /** utc in seconds, formatted in the local time zone */
    public static String formatTime(long utc, String pattern) {
        // Seconds are scaled to milliseconds. A new formatter is built on each call, so calls from
        // several threads never share one.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(utc * 1000));
    }

    /**
     * A time zone byte in hex counts quarter hours from UTC-12: 0x30 is UTC+0, 0x50 UTC+8. The
     * result reads like "+08:00".
     */
    public static String toTimeZone(String hex) {
        if (hex == null || hex.length() == 0) {
            return null;
        }
        // 0x50 is 80, minus 48 leaves 32 quarters, which is 480 minutes or "+08:00". 0x2E leaves
        // -2 quarters, giving "-00:30".
        int quarters = Integer.parseInt(hex, 16) - 48;
        int minutes = Math.abs(quarters) * 15;
        return String.format(Locale.US, "%s%02d:%02d", quarters < 0 ? "-" : "+", minutes / 60, minutes % 60);
    }

    public static String toHex(int value) {
        return Integer.toHexString(value);
    }

    /** four bytes, least significant first */
    public static byte[] toBytes(int value) {
        // The byte order is the opposite of ByteUtils.intToBytes: 0x12345678 gives {0x78, 0x56,
        // 0x34, 0x12}.
        return new byte[] { (byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24) };
    }

    /**
     * A scale's user info push (0xC0): age, gender, height in cm, weight times 100 (two bytes),
     * metric flag, activity level, stride times 100 (two bytes) - the fields of
     * CommandBuilder.buildWeightUserInfoPacket after its command code.
     */
    public static ProductUserInfo parseUserInfo(byte[] data) {
        ProductUserInfo info = new ProductUserInfo();
        info.setAge(data[1] & 0xFF);
        // Any value other than FEMALE's is read as MALE.
        info.setGender((data[2] & 0xFF) == Gender.FEMALE.getValue() ? Gender.FEMALE : Gender.MALE);
        info.setHeight(data[3] & 0xFF);
        // The weight here is most significant byte first, so {0x1D, 0x4C} is 7500, read as 75.0.
        // The array needs at least eight bytes.
        info.setWeight((((data[4] & 0xFF) << 8) | (data[5] & 0xFF)) / 100f);
        info.setWeightUnit(data[6] == 1 ? WeightUnit.UNIT_KG : WeightUnit.UNIT_LB);
        info.setActivityLevel(data[7] & 0xFF);
        return info;
    }

    /** a user list entry (0x83): the user number, then the name in UTF-8 */
    public static int parseUserNumber(byte[] data) {
        return data[1] & 0xFF;
    }

    public static String parseUserName(byte[] data) {
        // trim drops leading and trailing characters up to the space character, NUL padding
        // included.
        return new String(data, 2, data.length - 2, Charset.forName("UTF-8")).trim();
    }
}
