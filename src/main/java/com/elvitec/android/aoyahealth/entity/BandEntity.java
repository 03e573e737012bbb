/*
 * Two public text fields, brand and deviceId, that are read and written directly without
 * accessors.
 */
package com.elvitec.android.aoyahealth.entity;

public class BandEntity {
    public String brand;
    public String deviceId;
}
