/*
 * Groups FollowUpRecordEntity items under one year string; getDtos returns the stored list itself,
 * so callers share it and can change it.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class FollowUpRecordListEntity {
    private String year;
    private List<FollowUpRecordEntity> dtos;

    public String getYear() {
        return year;
    }

    public List<FollowUpRecordEntity> getDtos() {
        return dtos;
    }
}
