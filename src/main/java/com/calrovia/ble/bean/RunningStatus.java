/*
 * A running record that adds the highest and average pitch to the shared sports fields, and stores
 * the running time in the shared time field.
 */
package com.calrovia.ble.bean;

/** 跑步记录 */
public class RunningStatus extends SportsDetailData {
    private int maxPitch;
    private int avgPitch;

    public void setRunningTime(int runningTime) {
        setTime(runningTime);
    }

    public void setMaxPitch(int maxPitch) {
        this.maxPitch = maxPitch;
    }

    public void setAvgPitch(int avgPitch) {
        this.avgPitch = avgPitch;
    }
}
