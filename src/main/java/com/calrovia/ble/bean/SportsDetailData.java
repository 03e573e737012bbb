/*
 * Shared fields of a sport-mode record, filled one by one through setters with no checks.
 * Subclasses such as RunningStatus add their own fields. The fields are protected, so subclasses
 * read and write them directly.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/** 运动模式记录的公共字段 */
public class SportsDetailData {
    protected String deviceId;
    protected String broadcastId;
    /**
     * RunningStatus.setRunningTime also writes here, so running time and the generic time are one
     * value.
     */
    protected int time;
    protected int steps;
    protected float calories;
    protected int maxHeartRate;
    protected int avgHeartRate;
    protected float maxSpeed;
    protected float avgSpeed;
    protected int distance;
    /**
     * The list is created with the object, so addSegment never meets a null list. Segments keep
     * the order they were added in, and duplicates or null items are kept as well.
     */
    protected List<ActivitySegment> segments = new ArrayList<ActivitySegment>();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void addSegment(ActivitySegment item) {
        segments.add(item);
    }
}
