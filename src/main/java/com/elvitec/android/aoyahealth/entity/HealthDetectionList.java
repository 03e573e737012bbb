/*
 * A single name and value string pair; value is not parsed, so callers get it exactly as stored.
 */
package com.elvitec.android.aoyahealth.entity;

public class HealthDetectionList {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
