/*
 * One entry of per-time pedometer data. It has the same step, calorie, intensity, sleep, status
 * and voltage fields as PedometerData plus a data type, but no ids and no battery level.
 */
package com.calrovia.ble.bean;

/** 分时计步数据 */
public class PedometerPerTime {
    /**
     * Every field is set through a setter and none has a getter, so values stored here cannot be
     * read back through this class; unset fields stay 0.
     */
    private int dataType;
    private int steps;
    private long utc;
    private float exerciseAmount;
    private float calories;
    private int intensityLevel;
    private int sleepStatus;
    private int firstStatus;
    private int secondStatus;
    private int thirdStatus;
    private float batteryVoltage;

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public void setSteps(int steps) {
        this.steps = steps;
    }

    public void setUtc(long utc) {
        this.utc = utc;
    }

    public void setExerciseAmount(float exerciseAmount) {
        this.exerciseAmount = exerciseAmount;
    }

    public void setCalories(float calories) {
        this.calories = calories;
    }

    public void setIntensityLevel(int intensityLevel) {
        this.intensityLevel = intensityLevel;
    }

    public void setSleepStatus(int sleepStatus) {
        this.sleepStatus = sleepStatus;
    }

    public void setFirstStatus(int firstStatus) {
        this.firstStatus = firstStatus;
    }

    public void setSecondStatus(int secondStatus) {
        this.secondStatus = secondStatus;
    }

    public void setThirdStatus(int thirdStatus) {
        this.thirdStatus = thirdStatus;
    }

    public void setBatteryVoltage(float batteryVoltage) {
        this.batteryVoltage = batteryVoltage;
    }
}
