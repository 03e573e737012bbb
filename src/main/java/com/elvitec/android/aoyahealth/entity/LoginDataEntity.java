/*
 * Serializable set of five strings, two of them tokens. All are read-only except isBasicInfo, the
 * one field with a setter, so that value can be updated in place without rebuilding the object.
 */
package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

public class LoginDataEntity implements Serializable {
    private String userId;
    private String token;
    private String isBasicInfo;
    private String point;
    private String MIMCtoken;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getIsBasicInfo() {
        return isBasicInfo;
    }

    public void setIsBasicInfo(String isBasicInfo) {
        this.isBasicInfo = isBasicInfo;
    }

    public String getPoint() {
        return point;
    }

    public String getMIMCtoken() {
        return MIMCtoken;
    }
}
