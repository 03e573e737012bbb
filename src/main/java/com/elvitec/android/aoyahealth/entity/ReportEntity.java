/*
 * Read-only entry of five strings; any interpretation of flag or photos happens outside this
 * class.
 */
package com.elvitec.android.aoyahealth.entity;

public class ReportEntity {
    private String id;
    private String title;
    private String flag;
    private String url;
    private String photos;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFlag() {
        return flag;
    }

    public String getUrl() {
        return url;
    }

    public String getPhotos() {
        return photos;
    }
}
