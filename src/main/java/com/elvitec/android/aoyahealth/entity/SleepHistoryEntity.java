/*
 * Read-only day entry with a recordDate string and int sleepTime and progress; an unset int reads
 * as 0, which cannot be told apart from a real zero.
 */
package com.elvitec.android.aoyahealth.entity;

public class SleepHistoryEntity {
    private String recordDate;
    private int sleepTime;
    private int progress;

    public String getRecordDate() {
        return recordDate;
    }

    public int getSleepTime() {
        return sleepTime;
    }

    public int getProgress() {
        return progress;
    }
}
