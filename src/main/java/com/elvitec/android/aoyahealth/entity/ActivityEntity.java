/*
 * Read-only bean with five text fields and only getters, so the values can be set only by
 * reflection-based parsing such as Gson.
 */
package com.elvitec.android.aoyahealth.entity;

public class ActivityEntity {
    private String articleUrl;
    private String image;
    private String module;
    private String shareUrl;
    private String title;

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getImage() {
        return image;
    }

    public String getModule() {
        return module;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getTitle() {
        return title;
    }
}
