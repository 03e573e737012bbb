/*
 * Reminder query scope: all reminders (0x00) or a single reminder by index (0x01).
 */
package com.calrovia.ble.bean.reminder;

/** 查询条件 */
public enum QueryCategory {

    /**
     * 所有
     */
    All(0x00),

    /**
     * 索引
     */
    Index(0x01);

    private int value;

    private QueryCategory(int value) {
        this.value = value;
    }

    /**
     * Searches the constants linearly; an unknown value such as 0x05 falls back to All.
     */
    public static QueryCategory fromValue(int value) {
        for (QueryCategory bt : QueryCategory.values()) {
            if (bt.getValue() == value) {
                return bt;
            }
        }

        return QueryCategory.All;
    }

    public int getValue() {
        return this.value;
    }
}
