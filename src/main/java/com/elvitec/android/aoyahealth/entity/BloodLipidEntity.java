/*
 * Read-only bean of type, description and point as text, with no setters or constructor.
 */
package com.elvitec.android.aoyahealth.entity;

public class BloodLipidEntity {
    private String type;
    private String description;
    private String point;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getPoint() {
        return point;
    }
}
