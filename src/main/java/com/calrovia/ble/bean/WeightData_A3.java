/*
 * An A3 weight measurement that adds MAC text, weight and impedance to DeviceMeasure. It has plain
 * get/set methods with no range checks, so a value of 0 can mean either unset or a real zero.
 */
package com.calrovia.ble.bean;

/** A3 体重数据 */
public class WeightData_A3 extends DeviceMeasure {
    private String macAddress;
    private double weight;
    private double impedance;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public double getImpedance() {
        return impedance;
    }

    public void setImpedance(double impedance) {
        this.impedance = impedance;
    }
}
