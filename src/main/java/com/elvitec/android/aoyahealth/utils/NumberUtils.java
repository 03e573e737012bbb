/*
 * Parses numbers leniently, rounds doubles half-up through BigDecimal to a fixed number of
 * decimals, and answers login-screen flags that always return true.
 */
package com.elvitec.android.aoyahealth.utils;

import android.app.Activity;

import java.math.BigDecimal;

/**
 * 数字工具
 */
public class NumberUtils {

    /** 解析整数，无法解析时为 0 */
    public static int parseInt(String value) {
        // Any failure, including a null value or text like "12a", is caught and returns 0, so it
        // cannot be told apart from a real zero.
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 解析小数，无法解析时为 0 */
    public static double parseDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** 保留一位小数 */
    public static double round(double value) {
        return scale(value, 1);
    }

    /** 小时数，保留一位小数 */
    public static double roundHours(double hours) {
        return scale(hours, 1);
    }

    /** 比率，保留三位小数（显示为百分数时一位小数） */
    public static double roundRate(double rate) {
        return scale(rate, 3);
    }

    private static double scale(double value, int digits) {
        // NaN and infinity pass through unchanged because BigDecimal cannot represent them.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // new BigDecimal(double) keeps the exact binary value: 0.25 rounds to 0.3, while 0.15,
        // stored slightly below, rounds to 0.1.
        return new BigDecimal(value).setScale(digits, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /** 是否提供身份证登录 */
    public static boolean isCardLoginSupported(Activity activity) {
        return true;
    }

    /** 是否显示退出登录 */
    public static boolean isLogoutAllowed(Activity activity) {
        return true;
    }

    /** 回到首页或退出登录时调用；没有需要刷新的状态 */
    public static void refresh(Activity activity) {
    }
}
