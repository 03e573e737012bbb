/*
 * Read-only plan made of a title, start and end dates and content, all strings. It implements
 * Serializable, and every field is a String, so the whole object can be written with Java
 * serialisation.
 */
package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

public class HealthPlanEntity implements Serializable {
    private String title;
    private String startDate;
    private String endDate;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getContent() {
        return content;
    }
}
