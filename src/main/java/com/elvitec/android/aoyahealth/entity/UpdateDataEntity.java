/*
 * Read-only update-check result; hasNew and force are strings rather than booleans, so callers
 * compare the text themselves.
 */
package com.elvitec.android.aoyahealth.entity;

public class UpdateDataEntity {
    private String hasNew;
    private String force;
    private String content;
    private String url;

    public String getHasNew() {
        return hasNew;
    }

    public String getForce() {
        return force;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
