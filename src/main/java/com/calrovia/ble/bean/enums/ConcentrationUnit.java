package com.calrovia.ble.bean.enums;

/** 浓度单位 */
public enum ConcentrationUnit {

    /** 公斤/升 */
    KG_PER_L,

    /** 摩尔/升 */
    MOL_PER_L

}
