/*
 * Plain record of one day's running: date text, step count, distance and progress. It has getters
 * only and no setters or constructor, so fields are filled from outside the class.
 */
package com.elvitec.android.aoyahealth.entity;

public class SportHistoryEntity {
    private String recordDate;
    private int runSteps;
    private int runDistance;
    private int progress;

    public String getRecordDate() {
        return recordDate;
    }

    public int getRunSteps() {
        return runSteps;
    }

    public int getRunDistance() {
        return runDistance;
    }

    public int getProgress() {
        return progress;
    }
}
