/*
 * Mutable holder for one sleep record: an int code, a name, start and end times as longs, and a
 * remark. Each field has a getter and setter that return or store the value as given, with no
 * checks, no defaults beyond Java's and no ordering rule between startTime and endTime.
 */
package com.elvitec.android.aoyahealth.pillow.model;

/**
 * @describe 睡眠记录
 */
public class SleepRecord {

    private int code;
    private String name;
    private long startTime;
    private long endTime;
    private String remark;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
