/*
 * Storage chip kinds, identified only by the constant, with no numeric code.
 */
package com.calrovia.ble.bean.enums;

/** 存储芯片类型 */
public enum FlashChipType {
    BLUETOOTH_CHIP,
    EXTERNAL_FALSH_CHIP,
    EXTERNAL_MCU_FLASH_CHIP;
}
