/*
 * Formats each device event into one line and writes it through DeviceLogger under LogRecorder's
 * tag; one eagerly built instance serves all callers.
 */
package com.calrovia.ble.core.log;

import com.calrovia.ble.core.log.model.LogMessageType;

/** 事件日志: 连接、配对、同步等事件, 每条带设备地址、类型与结果 */
public final class LogRecorder {

    private static final LogRecorder INSTANCE = new LogRecorder();

    private LogRecorder() {
    }

    public static LogRecorder getInstance() {
        return INSTANCE;
    }

    /** success tells whether the event went as wanted; extra is appended when given */
    public void record(String mac, LogMessageType type, boolean success, String msg, Object extra) {
        // For example mac A, Scan_Timeout, success false, msg "no device" and extra null give "[A]
        // Scan_Timeout (failed): no device" at level 3.
        String line = "[" + mac + "] " + type + (success ? "" : " (failed)") + ": " + msg
                + (extra != null ? " " + extra : "");
        DeviceLogger.log(LogRecorder.class, line, success ? 2 : 3);
    }
}
