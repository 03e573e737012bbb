/*
 * Setter-only pair of a String and an int; with no getters, Gson reads the fields directly when it
 * serialises the upload.
 */
package com.elvitec.android.aoyahealth.entity;

public class PulseEntity {
    private String gt;
    private int gv;

    public void setGt(String gt) {
        this.gt = gt;
    }

    public void setGv(int gv) {
        this.gv = gv;
    }
}
