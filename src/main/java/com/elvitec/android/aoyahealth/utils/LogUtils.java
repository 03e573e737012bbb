/*
 * Forwards messages to android.util.Log, using the fixed tag KYunHealth for the one-argument
 * forms. debug and log are aliases that route to d, and info routes to i.
 */
package com.elvitec.android.aoyahealth.utils;

import android.util.Log;

/**
 * 日志输出，一个参数时使用默认标签
 */
public class LogUtils {
    private static final String TAG = "KYunHealth";

    /**
     * String.valueOf turns a null message into the text "null", so Log never receives a null
     * message.
     */
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void d(String msg) { d(TAG, msg); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void i(String msg) { i(TAG, msg); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
    public static void w(String msg) { w(TAG, msg); }
    public static void v(String tag, String msg) { Log.v(tag, String.valueOf(msg)); }
    public static void v(String msg) { v(TAG, msg); }
    /**
     * Errors have only this tagged form; there is no default-tag overload for e.
     */
    public static void e(String tag, String msg) { Log.e(tag, String.valueOf(msg)); }

    public static void debug(String tag, String msg) { d(tag, msg); }
    public static void debug(String msg) { d(msg); }
    public static void log(String tag, String msg) { d(tag, msg); }
    public static void log(String msg) { d(msg); }
    public static void info(String tag, String msg) { i(tag, msg); }
    public static void info(String msg) { i(msg); }
}
