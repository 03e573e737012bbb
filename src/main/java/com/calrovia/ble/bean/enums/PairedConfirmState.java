/*
 * The two answers, success or failure, with no numeric code attached.
 */
package com.calrovia.ble.bean.enums;

/** 应用对设备绑定请求 (CMD_PAIRED_CONFIRM) 的回答 */
public enum PairedConfirmState {
    PAIRING_SUCCESS,
    PAIRING_FAILED;
}
