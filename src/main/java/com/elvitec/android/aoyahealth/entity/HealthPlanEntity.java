package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

public class HealthPlanEntity implements Serializable {
    private String title;
    private String startDate;
    private String endDate;

    public String getTitle() {
        return title;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
