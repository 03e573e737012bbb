/*
 * Pairs an int runSteps and a rank string with date and startDate strings and a list of
 * GroupRunRankingListEntity rows. The dates are plain strings with no parsing here, and getList
 * returns the stored list itself.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class GroupRunRankingEntity {
    private int runSteps;
    private String rank;
    private String date;
    private String startDate;
    private List<GroupRunRankingListEntity> list;

    public int getRunSteps() {
        return runSteps;
    }

    public String getRank() {
        return rank;
    }

    public String getDate() {
        return date;
    }

    public String getStartDate() {
        return startDate;
    }

    public List<GroupRunRankingListEntity> getList() {
        return list;
    }
}
