/*
 * Read-only set of fifteen strings describing a person. No field is numeric or boolean, so
 * measurements, counts and flags all arrive as text, and callers must parse them or compare
 * strings.
 */
package com.elvitec.android.aoyahealth.entity;

public class PersonInfoEntity {
    private String avatar;
    private String nickName;
    private String realName;
    private String gender;
    private String birthday;
    /**
     * height and weight are strings with no unit stated here; parsing and unit handling are left
     * to callers.
     */
    private String height;
    private String weight;
    private String mobile;
    private String email;
    private String identityCard;
    private String securityID;
    /**
     * isVip is a string flag, not a boolean, so callers compare its text.
     */
    private String isVip;
    private String groupNumber;
    private String point;
    private String collect;

    public String getAvatar() {
        return avatar;
    }

    public String getNickName() {
        return nickName;
    }

    public String getRealName() {
        return realName;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getIdentityCard() {
        return identityCard;
    }

    public String getSecurityID() {
        return securityID;
    }

    public String getIsVip() {
        return isVip;
    }

    public String getGroupNumber() {
        return groupNumber;
    }

    public String getPoint() {
        return point;
    }

    public String getCollect() {
        return collect;
    }
}
