/*
 * Writes debug text to logcat under a tag built from a fixed prefix and the caller's class,
 * mapping the SDK's integer levels to Android priorities. It also offers one shared stopwatch for
 * timing a transfer.
 */
package com.calrovia.ble.core.log;

import android.util.Log;

/** 调试日志: 以调用者的类名为标签输出到 logcat */
public final class DeviceLogger {

    private static final String TAG = "LsBle";
    /**
     * A single static start time shared by all callers: a later beginTiming overwrites it, and
     * endTiming measures from the latest call.
     */
    private static long startTime;

    private DeviceLogger() {
    }

    /** owner may be an object, a Class or null; level 1 debug, 2 info, 3 warn, higher error */
    public static void log(Object owner, String msg, int level) {
        String tag = TAG;
        if (owner instanceof Class) {
            tag = TAG + "/" + ((Class<?>) owner).getSimpleName();
        } else if (owner != null) {
            tag = TAG + "/" + owner.getClass().getSimpleName();
        }
        int priority = level <= 1 ? Log.DEBUG : level == 2 ? Log.INFO : level == 3 ? Log.WARN : Log.ERROR;
        // String.valueOf prints a null msg as "null" instead of handing null to Log.
        Log.println(priority, tag, String.valueOf(msg));
    }

    /** starts timing a transfer */
    public static void beginTiming() {
        startTime = System.currentTimeMillis();
    }

    /** logs the time since beginTiming */
    public static void endTiming() {
        log(DeviceLogger.class, "elapsed time=" + (System.currentTimeMillis() - startTime) + "ms", 2);
    }
}
