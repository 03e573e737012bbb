/*
 * Formats and parses dates with fixed yyyy-MM-dd patterns, creating a new SimpleDateFormat on
 * every call, and derives a whole-year age from a birthday string.
 */
package com.elvitec.android.aoyahealth.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtils {

    public static Date getCurrentDate() {
        return new Date();
    }

    /** yyyy-MM-dd */
    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 由生日（yyyy-MM-dd）计算周岁 */
    public static int getAge(String birthday) throws ParseException {
        Calendar birth = Calendar.getInstance();
        // Text not matching yyyy-MM-dd makes parse throw ParseException, which propagates to the
        // caller.
        birth.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(birthday));
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        // For example, a year difference of 24 with today on day 153 and the birthday on day 335
        // yields 23.
        if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }
}
