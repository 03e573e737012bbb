/*
 * Pairs a numeric score and a rank string with a list of GroupHealthRankingListEntity rows. Here
 * score is an int that defaults to 0, while each row keeps its score as a String.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class GroupHealthRankingEntity {
    private int score;
    private String rank;
    private List<GroupHealthRankingListEntity> list;

    public int getScore() {
        return score;
    }

    public String getRank() {
        return rank;
    }

    public List<GroupHealthRankingListEntity> getList() {
        return list;
    }
}
