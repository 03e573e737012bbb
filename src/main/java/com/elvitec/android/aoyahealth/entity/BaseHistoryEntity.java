/*
 * A generic date group for history lists. Gson fills data with T elements only when the caller's
 * TypeToken names T, as EcgActivity does with EcgBean.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

/** One group of a history list: its date and the records of that date. */
public class BaseHistoryEntity<T> {
    private String date;
    private List<T> data;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
