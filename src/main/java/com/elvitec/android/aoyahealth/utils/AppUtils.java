/*
 * Reads the running app's own package info from PackageManager and exposes its version name and
 * code, plus the device SDK level. Every lookup goes through getPackageInfo, which turns a missing
 * package into null.
 */
package com.elvitec.android.aoyahealth.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用信息
 */
public class AppUtils {

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Empty string rather than null when the package is not found or has no version name, so
        // getAppInfo can hand it straight to a request header.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** 请求头里带的应用版本 */
    public static String getAppInfo(Context context) {
        return getVersionName(context);
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
