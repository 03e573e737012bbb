/*
 * One blood pressure history record. All values, pressures and pulse included, arrive as text with
 * getters only, so readers must parse numbers and expect null for missing keys.
 */
package com.elvitec.android.aoyahealth.entity;

public class BloodPressHistoryEntity {
    private String id;
    private String highPress;
    private String lowPress;
    private String pulse;
    private String recordDate;
    private String description;
    private String type;

    public String getId() {
        return id;
    }

    public String getHighPress() {
        return highPress;
    }

    public String getLowPress() {
        return lowPress;
    }

    public String getPulse() {
        return pulse;
    }

    public String getRecordDate() {
        return recordDate;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }
}
