/*
 * Mutable holder with the same fields as SleepRecord plus a duration, each exposed through a
 * getter and setter that store or return the value unchanged and validate nothing.
 */
package com.elvitec.android.aoyahealth.pillow.model;

public class SleepRecordDetail {

    private int code;
    private String name;
    private long startTime;
    private long endTime;
    /**
     * Duration is its own field; nothing here derives it from startTime and endTime or keeps the
     * three consistent.
     */
    private long duration;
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

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
