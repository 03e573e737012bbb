/*
 * Reminder kinds with their integer codes; fromValue maps a code back to its constant and returns
 * Unknown for any code that matches none.
 */
package com.calrovia.ble.bean.reminder;

/**
 * 
 * @Description: 提醒类型
 */
public enum ReminderType {
    /** 未知 */
    Unknown(0xFF),
    /** 常规日程提醒 */
    Appointment(0x00),
    /** 简单提醒 */
    Simple(0x01),
    /** 短信提醒 */
    Message(0x02),
    /** 唤醒提醒 */
    SilentWakeup(0x03);

    private int value;

    ReminderType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public static ReminderType fromValue(int value){
        for (ReminderType item: values()) {
            if (item.getValue() == value) {
                return item;
            }
        }
        return Unknown;
    }
}
