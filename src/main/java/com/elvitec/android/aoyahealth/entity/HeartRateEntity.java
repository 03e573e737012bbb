/*
 * Read-only reading made of heartRate, time and description strings; heartRate is text, so callers
 * parse it before any numeric comparison.
 */
package com.elvitec.android.aoyahealth.entity;

public class HeartRateEntity {
    private String heartRate;
    private String time;
    private String description;

    public String getHeartRate() {
        return heartRate;
    }

    public String getTime() {
        return time;
    }

    public String getDescription() {
        return description;
    }
}
