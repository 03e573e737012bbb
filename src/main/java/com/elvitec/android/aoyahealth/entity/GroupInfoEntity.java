/*
 * Describes a group through text fields, a member count and three flags, all kept as strings, plus
 * a list of MemberInfoEntity. Only isAllowed and top have setters, so they are the only fields
 * code can change after the object is filled. memberNumber is stored separately and is not derived
 * from memberList, so the two can disagree.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class GroupInfoEntity {
    private String groupName;
    private String groupDesc;
    private String avatar;
    private String invitationCode;
    private String masterName;
    private String memberNumber;
    private String isMaster;
    private String isAllowed;
    private String top;
    private List<MemberInfoEntity> memberList;

    public String getGroupName() {
        return groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getInvitationCode() {
        return invitationCode;
    }

    public String getMasterName() {
        return masterName;
    }

    public String getMemberNumber() {
        return memberNumber;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public String getIsAllowed() {
        return isAllowed;
    }

    public void setIsAllowed(String isAllowed) {
        this.isAllowed = isAllowed;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by every holder of this
     * object.
     */
    public List<MemberInfoEntity> getMemberList() {
        return memberList;
    }
}
