/*
 * Says whether a scan is for data sync or for a firmware upgrade.
 */
package com.calrovia.ble.bean.enums;

/** 扫描目的 */
public enum ScanMode {
    SCAN_FOR_SYNC,
    SCAN_FOR_UPGRADE;
}
