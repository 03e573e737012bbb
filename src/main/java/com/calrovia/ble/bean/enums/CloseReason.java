package com.calrovia.ble.bean.enums;

/**
 * 连接关闭原因
 *
 */
public enum CloseReason {

    /**
     * 未知
     */
    UNKNOWN,
    /**
     * 设备异常的断开连接
     */
    ABNORMAL,
    /**
     * 连接主动取消
     */
    CANCEL,

    /**
     * 连接主动断开
     */
    REQUEST,

    /**
     * 释放连接客户端
     */
    CLOSE
}
