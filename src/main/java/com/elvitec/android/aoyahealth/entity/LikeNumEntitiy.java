/*
 * Holds likeNum as a string, unlike the int likeNum in GroupRunRankingListEntity, so callers parse
 * it.
 */
package com.elvitec.android.aoyahealth.entity;

public class LikeNumEntitiy {
    private String likeNum;

    public String getLikeNum() {
        return likeNum;
    }
}
