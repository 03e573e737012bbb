/*
 * Read-only history row with an id, date, three measurements and a description, filled from
 * outside since it has no setters.
 */
package com.elvitec.android.aoyahealth.entity;

/** One uric acid, temperature or waistline (UTW) record. */
public class UTWHistoryEntity {
    private String id;
    private String recordDate;
    /**
     * Measurements are kept as text, so any numeric use must parse them and handle null or
     * non-numeric values.
     */
    private String uricAcid;
    private String temperature;
    private String waistline;
    private String description;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getUricAcid() {
        return uricAcid;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWaistline() {
        return waistline;
    }

    public String getDescription() {
        return description;
    }
}
