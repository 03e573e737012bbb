/*
 * Each optional part is kept as a nullable field with its own has-check. Callers must call that
 * check before the matching getter, because the getters do not guard against a missing part.
 */
package com.calrovia.ble.bean;

/**
 * 写入 A6 体重秤的时间: UTC 秒、时区偏移, 以及可选的扩展块 (一个短整型基数和五个字节).
 * Each part is sent only when set.
 */
public class WeightTime {

    private Integer timestamp;
    private Integer offset;
    private int[] extra;

    /** nothing set: only the command and an empty state are sent */
    public WeightTime() {
    }

    public WeightTime(Integer timestamp, Integer offset, int[] extra) {
        this.timestamp = timestamp;
        this.offset = offset;
        this.extra = extra;
    }

    public boolean hasTime() {
        return timestamp != null;
    }

    /**
     * This unboxes timestamp, so calling it when hasTime is false throws a NullPointerException.
     */
    public int getTimestamp() {
        return timestamp;
    }

    public boolean hasOffset() {
        return offset != null;
    }

    /**
     * This unboxes offset, so it throws a NullPointerException when hasOffset is false.
     */
    public int getOffset() {
        return offset;
    }

    /** extra holds the base and five values */
    public boolean hasExtra() {
        // The array needs at least six entries. A shorter array counts as absent, and entries
        // after the sixth are ignored.
        return extra != null && extra.length >= 6;
    }

    /**
     * Valid only when hasExtra is true. A null array throws a NullPointerException, and a short
     * one throws an index exception.
     */
    public int getExtraBase() {
        return extra[0];
    }

    public int getExtra1() {
        return extra[1];
    }

    public int getExtra2() {
        return extra[2];
    }

    public int getExtra3() {
        return extra[3];
    }

    public int getExtra4() {
        return extra[4];
    }

    public int getExtra5() {
        return extra[5];
    }
}
