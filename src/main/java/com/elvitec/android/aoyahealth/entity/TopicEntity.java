/*
 * Read-only topic item: title, image URL, article URL and share URL. All are strings exposed only
 * through getters.
 */
package com.elvitec.android.aoyahealth.entity;

public class TopicEntity {
    private String title;
    private String imageUrl;
    private String articleUrl;
    private String shareUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
