/*
 * Read-only weight history row: id, date, weight, bmi, bf and description, with getters only.
 */
package com.elvitec.android.aoyahealth.entity;

public class WeightItemEntity {
    private String id;
    private String recordDate;
    /**
     * Values are strings, so charts or arithmetic must parse them and cope with null or empty
     * text.
     */
    private String weight;
    private String bmi;
    private String bf;
    private String description;

    public String getId() {
        return id;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getWeight() {
        return weight;
    }

    public String getBmi() {
        return bmi;
    }

    public String getBf() {
        return bf;
    }

    public String getDescription() {
        return description;
    }
}
