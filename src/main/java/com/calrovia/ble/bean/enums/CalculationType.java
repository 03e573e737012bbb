/*
 * Body composition calculation choices; only BODY_FAT is defined.
 */
package com.calrovia.ble.bean.enums;

/** 人体成分算法 */
public enum CalculationType {
    BODY_FAT;
}
