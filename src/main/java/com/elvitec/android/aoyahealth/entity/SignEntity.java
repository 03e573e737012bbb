/*
 * Read-only isSigned flag and data string, both text, so isSigned is compared as a string.
 */
package com.elvitec.android.aoyahealth.entity;

public class SignEntity {
    private String isSigned;
    private String data;

    public String getIsSigned() {
        return isSigned;
    }

    public String getData() {
        return data;
    }
}
