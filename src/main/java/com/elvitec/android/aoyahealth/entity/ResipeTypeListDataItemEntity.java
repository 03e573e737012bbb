/*
 * Read-only list item of eight strings, including links, a favorites count and an isCollected
 * flag. Counts and flags are text, so callers parse favorites and compare isCollected as a string.
 * With no setters, a new collection state needs a new object.
 */
package com.elvitec.android.aoyahealth.entity;

public class ResipeTypeListDataItemEntity {
    private String id;
    private String name;
    private String icon;
    private String steps;
    private String favorites;
    private String url;
    private String shareUrl;
    private String isCollected;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public String getSteps() {
        return steps;
    }

    public String getFavorites() {
        return favorites;
    }

    public String getUrl() {
        return url;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getIsCollected() {
        return isCollected;
    }
}
