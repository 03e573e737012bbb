/*
 * Read-only key and value string pair with no parsing or validation.
 */
package com.elvitec.android.aoyahealth.entity;

public class ServerSimpleEntity {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
