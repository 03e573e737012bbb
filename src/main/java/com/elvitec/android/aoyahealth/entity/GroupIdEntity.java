/*
 * Carries a single avatar string, read through its one getter.
 */
package com.elvitec.android.aoyahealth.entity;

public class GroupIdEntity {
    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
