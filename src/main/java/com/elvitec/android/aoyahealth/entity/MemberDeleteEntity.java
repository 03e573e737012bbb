/*
 * Mutable member row with the same four strings as MemberInfoEntity, plus a boolean flag that
 * MemberInfoEntity lacks. Every field has a setter, so a row can be built by copying values one by
 * one from a MemberInfoEntity. flag starts false, and only setFlag changes it.
 */
package com.elvitec.android.aoyahealth.entity;

public class MemberDeleteEntity {
    private String id;
    private String name;
    private String avatar;
    private String isMaster;
    private boolean flag;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getIsMaster() {
        return isMaster;
    }

    public void setIsMaster(String isMaster) {
        this.isMaster = isMaster;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
