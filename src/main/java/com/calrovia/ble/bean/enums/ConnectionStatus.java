package com.calrovia.ble.bean.enums;

/**
 * 连接状态.
 */
public enum ConnectionStatus {

    /**
     * 未知状态
     */
    UNKNOWN,

    /**
     * 正在建立连接
     */
    CONNECTING,

    /**
     * Gatt连接已建立
     */
    CONNECTED_GATT,

    /**
     * 连接成功
     */
    CONNECTED_SUCCESS,

    /**
     * 连接失败
     */
    CONNECTED_FAILED,

    /**
     * 已经断开连接
     */
    DISCONNECTED,

    /**
     * 断开连接中...
     */
    DISCONNECT_REQUEST
}
