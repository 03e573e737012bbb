package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/** 健走记录 */
public class HealthWalkingData {
    private String deviceId;
    private String broadcastId;
    private int walkingTime;
    private int steps;
    private float calories;
    private int maxHeartRate;
    private int avgHeartRate;
    private float maxSpeed;
    private float avgSpeed;
    private int distance;
    private List<HealthWalkingSegment> segments = new ArrayList<HealthWalkingSegment>();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setWalkingTime(int walkingTime) {
        this.walkingTime = walkingTime;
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

    public void addSegment(HealthWalkingSegment item) {
        segments.add(item);
    }
}
