/*
 * Mutable bean for one sleep segment: a state code and start and end times, all kept as text. No
 * order between start and end is checked.
 */
package com.elvitec.android.aoyahealth.fitband.model;

/**
 * 睡眠分析服务返回的一段睡眠状态
 */
public class SleepStateRecord {
    /**
     * Kept as text; callers compare codes as strings.
     */
    private String stateCode;
    private String startTime;
    private String endTime;

    public String getStateCode() {
        return stateCode;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
