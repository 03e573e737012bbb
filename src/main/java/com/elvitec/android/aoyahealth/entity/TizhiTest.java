/*
 * Read-only description of one test item: title, page URL, a separate share URL, image and
 * summary. All are strings, with getters only and no setters.
 */
package com.elvitec.android.aoyahealth.entity;

public class TizhiTest {
    private String title;
    private String url;
    private String shareUrl;
    private String image;
    private String summary;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImage() {
        return image;
    }

    public String getSummary() {
        return summary;
    }
}
