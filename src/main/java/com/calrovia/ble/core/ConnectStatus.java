/*
 * What a session is busy with; connect refuses to start unless FREE.
 */
package com.calrovia.ble.core;

/** 会话的工作状态 */
public enum ConnectStatus {
    FREE,
    PAIRING,
    SYNCING,
    UPGRADING,
    ENTER_UPGRADE_MODE,
    CONFIG_WIFI_PASSWORD;
}
