/*
 * Read-only group with id, name and groupRank rows. The rows reuse GroupRunRankingListEntity, so a
 * change to that type affects both this class and GroupRunRankingEntity.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class SportGroupEntity {
    private String groupId;
    private String groupName;
    private List<GroupRunRankingListEntity> groupRank;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<GroupRunRankingListEntity> getGroupRank() {
        return groupRank;
    }
}
