/*
 * Collects three string values, a HealthCondition, a list of HealthDetectionList name and value
 * pairs, and two further objects into one read-only result. healthScore and beatUser are strings,
 * so callers parse them before arithmetic, and isAssessed is a string flag, not a boolean. With no
 * setters or constructor, any field that is not filled reflectively stays null.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class HomePageEntity {
    private String isAssessed;
    private String healthScore;
    private String beatUser;
    private HealthCondition healthCondition;
    private List<HealthDetectionList> healthDetection;
    private DailyRecommendEntity dailyRecommend;
    private ActivityEntity activity;

    public String getIsAssessed() {
        return isAssessed;
    }

    public String getHealthScore() {
        return healthScore;
    }

    public String getBeatUser() {
        return beatUser;
    }

    public HealthCondition getHealthCondition() {
        return healthCondition;
    }

    public List<HealthDetectionList> getHealthDetection() {
        return healthDetection;
    }

    public DailyRecommendEntity getDailyRecommend() {
        return dailyRecommend;
    }

    public ActivityEntity getActivity() {
        return activity;
    }
}
