/*
 * One group entry with id, name and member count, all strings; memberNumber needs parsing before
 * any arithmetic.
 */
package com.elvitec.android.aoyahealth.entity;

public class GroupListEntity {
    private String groupId;
    private String groupName;
    private String memberNumber;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getMemberNumber() {
        return memberNumber;
    }
}
