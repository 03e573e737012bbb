/*
 * One keyed block of reminder bytes, with its size cached from the array length at construction (0
 * for null). Sorting orders commands by that size, smallest first.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.util.ByteUtils;

/** 提醒信息 */
public class ReminderCommand implements Comparable {

    private String key;

    private byte[] data;

    private int size;

    public ReminderCommand(String key, byte[] data) {
        this.key = key;
        this.data = data;
        if (data != null) {
            this.size = data.length;
        }
    }

    public int compareSize(ReminderCommand other) {
        return this.size < other.size ? -1 : (this.size == other.size ? 0 : 1);
    }

    public String getKey() {
        return this.key;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Doesn't update size, so call setSize as well when the array length changes.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return this.data;
    }

    public int getSize() {
        return this.size;
    }

    @Override
    public int compareTo(Object arg0) {
        // Casts the argument, so comparing with anything other than a ReminderCommand throws
        // ClassCastException.
        return compareSize((ReminderCommand) arg0);
    }

    @Override
    public String toString() {
        return "KReminderCommand [key=" + key + ", data=" + ByteUtils.toHexString(data) + ", size=" + size + "]";
    }

}
