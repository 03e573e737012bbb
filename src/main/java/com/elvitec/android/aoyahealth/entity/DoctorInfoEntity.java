/*
 * A doctor's profile together with a price list.
 */
package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets the whole profile be written as one object, such as a Bundle extra. Java then
 * needs every field's runtime type, including the PriceListItemEntity elements, to be serializable
 * too.
 */
public class DoctorInfoEntity implements Serializable {
    private String id;
    private String name;
    private String userPhoto;
    private String hxUserName;
    private String title;
    private String department;
    private List<PriceListItemEntity> priceList;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public String getHxUserName() {
        return hxUserName;
    }

    public String getTitle() {
        return title;
    }

    public String getDepartment() {
        return department;
    }

    public List<PriceListItemEntity> getPriceList() {
        return priceList;
    }
}
