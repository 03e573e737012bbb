/*
 * Constants BandConnection builds on: the band service, its write and notify characteristics, and
 * the notification config descriptor, plus the AT framing and command names it joins into commands
 * and uses to route replies.
 */
package com.elvitec.android.aoyahealth.fitband.service;

/**
 * 手环的 GATT 属性。手环走文本串口（AT 命令），用通用的 Nordic UART 服务：
 * 命令写入 RX，回复从 TX 通知。
 */
public class FitbandGattAttributes {
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String BAND_SERVICE = "6e400001-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String BAND_WRITE = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String BAND_NOTIFY = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";

    /** 命令以 "AT+" 开头、"\r\n" 结尾；手环以 "AT+命令:值\r\n" 回复 */
    public static final String AT_PREFIX = "AT+";
    public static final String LINE_END = "\r\n";
    /**
     * Routing recognises the bind reply by the prefix "AT+BOND:", so replies to BONDOK do not
     * match it.
     */
    public static final String CMD_BIND = "BOND";
    public static final String CMD_BIND_CONFIRM = "BONDOK";
    /**
     * The trailing "=" means callers append only the value: setStepTarget("8000") sends
     * "AT+DEST=8000\r\n".
     */
    public static final String CMD_STEP_TARGET = "DEST=";
    public static final String CMD_STEPS = "PACE";
    public static final String CMD_VERSION = "VER";
    public static final String CMD_HEART_RATE_24 = "HR24=";
}
