/*
 * One ranking row with numeric runSteps, rank and likeNum, but with isLiked kept as a string.
 * likeNum and isLiked are the only mutable fields, so a like can be updated on the row in place.
 */
package com.elvitec.android.aoyahealth.entity;

public class GroupRunRankingListEntity {
    private String groupUserId;
    private String userName;
    private String avatar;
    private int runSteps;
    private int rank;
    private int likeNum;
    private String isLiked;

    public String getGroupUserId() {
        return groupUserId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public int getRank() {
        return rank;
    }

    public int getLikeNum() {
        return likeNum;
    }

    /**
     * Stores the count as given; nothing here keeps it in step with isLiked, so a caller changing
     * one must also change the other.
     */
    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    public String getIsLiked() {
        return isLiked;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }
}
