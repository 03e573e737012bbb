package com.calrovia.ble.bean.enums;

/** 血压单位 */
public enum PressureUnit {

    /** 0x0: 毫米汞柱 (mmHg) */
    MMHG(0x0),
    /** 0x1: 千帕 (kPa) */
    KPA(0x1);

    /**
     * Unit code: 0 for MMHG, 1 for KPA.
     */
    private int value;

    private PressureUnit(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
