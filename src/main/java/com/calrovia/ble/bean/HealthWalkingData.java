/*
 * setWalkingTime only forwards to the inherited setTime.
 */
package com.calrovia.ble.bean;

/** 健走记录 */
public class HealthWalkingData extends SportsDetailData {

    public void setWalkingTime(int walkingTime) {
        setTime(walkingTime);
    }
}
