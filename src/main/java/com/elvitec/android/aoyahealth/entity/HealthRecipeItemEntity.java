/*
 * Read-only id, name and url strings for one item; nothing validates them, so any may be null or
 * empty.
 */
package com.elvitec.android.aoyahealth.entity;

public class HealthRecipeItemEntity {
    private String id;
    private String name;
    private String url;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }
}
