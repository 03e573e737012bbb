package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.List;

/** 跑步记录 */
public class RunningStatus {
    private String deviceId;
    private String broadcastId;
    private int runningTime;
    private int steps;
    private float calories;
    private int maxHeartRate;
    private int avgHeartRate;
    private float maxSpeed;
    private float avgSpeed;
    private int distance;
    private int maxPitch;
    private int avgPitch;
    private List<RunningSegment> segments = new ArrayList<RunningSegment>();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBroadcastId(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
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

    public void setMaxPitch(int maxPitch) {
        this.maxPitch = maxPitch;
    }

    public void setAvgPitch(int avgPitch) {
        this.avgPitch = avgPitch;
    }

    public void addSegment(RunningSegment item) {
        segments.add(item);
    }
}
