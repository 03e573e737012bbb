/*
 * One ranking row whose userName, score and rank are all strings, so sorting or arithmetic needs
 * parsing first.
 */
package com.elvitec.android.aoyahealth.entity;

public class GroupHealthRankingListEntity {
    private String userName;
    private String score;
    private String rank;

    public String getUserName() {
        return userName;
    }

    public String getScore() {
        return score;
    }

    public String getRank() {
        return rank;
    }
}
