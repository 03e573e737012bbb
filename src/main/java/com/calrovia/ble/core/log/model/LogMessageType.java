/*
 * Categories of event-log entries; the constant name is printed as-is in every LogRecorder and
 * Record line, so renaming one changes the log text.
 */
package com.calrovia.ble.core.log.model;

/** 日志消息类型 */
public enum LogMessageType {
    Scan_Message,
    Scan_Timeout,
    Connect_Timeout,
    Abnormal_Disconnect,
    Reconnect_Message,
    Cancel_Reconnect,
    Pair_Results,
    Read_Character,
    Data_Parse,
    Push_Message,
    Message_Remind,
    Callback_Message,
    Operating_Msg,
    Upgrade_Message,
    Warning_Message,
    Program_Exception;
}
