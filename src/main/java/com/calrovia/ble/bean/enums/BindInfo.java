/*
 * The bind confirmation answers, each carrying the code it sends: 1 to confirm and 2 to refuse.
 */
package com.calrovia.ble.bean.enums;

/** 绑定确认结果 */
public enum BindInfo {
    CONFIRM(0x01),
    REFUSE(0x02);

    private final int value;

    BindInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
