/*
 * An A2 weight measurement that adds weight, date text, two resistances, a user number and status
 * fields to DeviceMeasure. It has only setters, so nothing in this class reads or checks the
 * values.
 */
package com.calrovia.ble.bean;

/** A2 体重数据 */
public class WeightData_A2 extends DeviceMeasure {
    private double weight;
    private String date;
    /**
     * Both resistances are plain floats, stored exactly as given.
     */
    private float resistance5k;
    private float resistance50k;
    private int userNumber;
    /**
     * Status code, level, flag and text are stored separately; nothing here keeps them consistent
     * with each other.
     */
    private int statusCode;
    private int statusLevel;
    private boolean statusFlag;
    private String statusText;

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setResistance5k(float resistance5k) {
        this.resistance5k = resistance5k;
    }

    public void setResistance50k(float resistance50k) {
        this.resistance50k = resistance50k;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setStatusLevel(int statusLevel) {
        this.statusLevel = statusLevel;
    }

    public void setStatusFlag(boolean statusFlag) {
        this.statusFlag = statusFlag;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }
}
