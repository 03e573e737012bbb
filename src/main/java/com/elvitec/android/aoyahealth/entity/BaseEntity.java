/*
 * A generic envelope that Gson fills from a response. Callers check code against "200" and then
 * read detail, whose type T comes from the TypeToken they pass, or they show description on
 * failure.
 */
package com.elvitec.android.aoyahealth.entity;

/** Response envelope {code, description, detail}; code "200" means OK. */
public class BaseEntity<T> {
    private String code;
    private String description;
    private T detail;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public T getDetail() {
        return detail;
    }

    public void setDetail(T detail) {
        this.detail = detail;
    }
}
