/*
 * Mutable fields for one parsed record, keeping the raw text beside the decoded values.
 */
package com.elvitec.android.aoyahealth.fitband.model;

/**
 * 手环的一条记录：state 状态（高 2 位），time 时间，value / secondValue 数值
 */
public class BandRecord {
    public String raw;
    public String time;
    public int state;
    public int value;
    public int secondValue;
}
