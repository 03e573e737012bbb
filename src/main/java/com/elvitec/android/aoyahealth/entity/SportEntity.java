/*
 * Setter-only step entry with dateTime and time strings and an int steps, serialised by Gson into
 * the sport list of the upload.
 */
package com.elvitec.android.aoyahealth.entity;

public class SportEntity {
    private String dateTime;
    private int steps;
    private String time;

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
