/*
 * Read-only startDate, endDate and isNew strings; isNew is a string flag, so callers compare text
 * instead of testing a boolean.
 */
package com.elvitec.android.aoyahealth.entity;

public class KyHealthEntity {
    private String startDate;
    private String endDate;
    private String isNew;

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getIsNew() {
        return isNew;
    }
}
