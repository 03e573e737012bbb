/*
 * Read-only record of seven strings, among them id, recordDate, description and type. Every value
 * is kept as text, including the numeric-looking ones, so callers parse before any numeric use.
 */
package com.elvitec.android.aoyahealth.entity;

public class OxygenEntity {
    private String id;
    private String spo2;
    private String pr;
    private String pi;
    private String recordDate;
    private String description;
    private String type;

    public String getId() {
        return id;
    }

    public String getSpo2() {
        return spo2;
    }

    public String getPr() {
        return pr;
    }

    public String getPi() {
        return pi;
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
