/*
 * Read-only body-state summary: a type, description and point value, plus one state string per
 * body measure (bf, bmi, bmr, body age, bone, infat, muscle, sfat, water). It has no setters, so
 * the fields are filled from outside.
 */
package com.elvitec.android.aoyahealth.entity;

public class WeightStateEntity {
    private String type;
    private String description;
    /**
     * Point is text, not a number; callers must parse it and handle null or empty values.
     */
    private String point;
    private String bfState;
    private String bmiState;
    private String bmrState;
    private String bodyAgeState;
    private String boneState;
    private String infatState;
    private String muscleState;
    private String sfatState;
    private String waterState;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getPoint() {
        return point;
    }

    public String getBfState() {
        return bfState;
    }

    public String getBmiState() {
        return bmiState;
    }

    public String getBmrState() {
        return bmrState;
    }

    public String getBodyAgeState() {
        return bodyAgeState;
    }

    public String getBoneState() {
        return boneState;
    }

    public String getInfatState() {
        return infatState;
    }

    public String getMuscleState() {
        return muscleState;
    }

    public String getSfatState() {
        return sfatState;
    }

    public String getWaterState() {
        return waterState;
    }
}
