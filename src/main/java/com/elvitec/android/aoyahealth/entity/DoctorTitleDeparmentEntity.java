/*
 * One selectable search option.
 */
package com.elvitec.android.aoyahealth.entity;

/** A doctor title or department to search by. */
public class DoctorTitleDeparmentEntity {
    private String text;
    private String id;
    private String code;
    private boolean checked;

    /**
     * Sets text, id, code and the checked flag, but only text is exposed through a getter.
     */
    public DoctorTitleDeparmentEntity(String text, String id, String code, boolean checked) {
        this.text = text;
        this.id = id;
        this.code = code;
        this.checked = checked;
    }

    public String getText() {
        return text;
    }
}
