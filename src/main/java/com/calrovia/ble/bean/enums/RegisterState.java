/*
 * Device registration states with byte values 0x00 to 0x03, plus 0xFF for OTHER, read through
 * getValue.
 */
package com.calrovia.ble.bean.enums;

public enum RegisterState {

    /**
     * 未知
     */
    UNKNOWN(0x00),
    /**
     * 正常未注册
     */
    NORMAL_UNREGISTER(0x01),

    /**
     * 正常已注册
     */
    REGISTER(0x02),

    /**
     * 非法状态
     */
    ILLEGAL(0x03),
    /**
     * 其他
     */
    OTHER(0xFF);

    private int value;

    private RegisterState(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
