/*
 * Blood pressure reading from a device. The constructor takes the two pressures, the mean arterial
 * pressure and the unit, and setters add the optional parts afterwards. toString lists every
 * field, so a log line shows which optional parts were left unset.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.PressureUnit;

/** 血压测量 (Blood Pressure Measurement 0x2A35); time, pulse rate and user are -1/null when absent */
public class BloodPressureData extends DeviceMeasure {

    private float systolic;
    private float diastolic;
    private float meanArterialPressure;
    private PressureUnit unit;
    /**
     * Stays null until setMeasureTime is called.
     */
    private String measureTime;
    /**
     * Stays -1 when the reading carried no pulse rate.
     */
    private float pulseRate = -1;
    /**
     * Stays -1 when no user id was set.
     */
    private int userId = -1;
    private int measurementStatus;
    private String deviceName;
    /**
     * Starts at 0 when unset; unlike pulse and user, no -1 marks it as absent.
     */
    private int batteryLevel;

    public BloodPressureData(float systolic, float diastolic, float meanArterialPressure, PressureUnit unit) {
        this.systolic = systolic;
        this.diastolic = diastolic;
        this.meanArterialPressure = meanArterialPressure;
        this.unit = unit;
    }

    public void setMeasureTime(String measureTime) {
        this.measureTime = measureTime;
    }

    public void setPulseRate(float pulseRate) {
        this.pulseRate = pulseRate;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setMeasurementStatus(int measurementStatus) {
        this.measurementStatus = measurementStatus;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    @Override
    public String toString() {
        // The mean arterial pressure is printed under the label map.
        return "BloodPressureData [systolic=" + systolic + ", diastolic=" + diastolic + ", map=" + meanArterialPressure
                + ", unit=" + unit + ", time=" + measureTime + ", pulse=" + pulseRate + ", user=" + userId + ", status="
                + measurementStatus + ", device=" + deviceName + ", battery=" + batteryLevel + "]";
    }
}
