/*
 * Read-only name and url string pair; nothing here assigns either field, so both start null.
 */
package com.elvitec.android.aoyahealth.entity;

public class FollowUpRecordEntity {
    private String name;
    private String url;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
