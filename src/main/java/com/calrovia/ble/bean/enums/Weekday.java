/*
 * Days of the week from Monday to Sunday, with ordinals 0 to 6. No numeric codes are attached.
 */
package com.calrovia.ble.bean.enums;

/** 星期 */
public enum Weekday {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY;
}
