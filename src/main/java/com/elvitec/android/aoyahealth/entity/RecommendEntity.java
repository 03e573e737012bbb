/*
 * Read-only article entry with text fields, a pageView count and three URL strings. pageView is
 * text, so callers parse it before numeric use, and no URL is validated here.
 */
package com.elvitec.android.aoyahealth.entity;

public class RecommendEntity {
    private String id;
    private String title;
    private String summary;
    private String imageUrl;
    private String pageView;
    private String articleUrl;
    private String shareUrl;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getPageView() {
        return pageView;
    }

    public String getArticleUrl() {
        return articleUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }
}
