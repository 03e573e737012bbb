/*
 * Receives device details one setter at a time; apart from the record count, nothing can be read
 * back through this class.
 */
package com.calrovia.ble.bean;

/** 设备上传的设备信息 */
public class DeviceInfo {
    private String mac;
    private String model;
    private String softwareVersion;
    private String hardwareVersion;
    private String timeZone;
    /**
     * The heart-rate check fields make up one checking setting: whether it is on, its start and
     * end as strings, and one integer value. Nothing here checks how they relate to each other.
     */
    private boolean heartRateCheckingEnabled;
    private String heartRateCheckingStart;
    private String heartRateCheckingEnd;
    private int heartRateCheckingValue;
    /**
     * Boxed so that null can mean the count was never reported; unboxing it into an int without a
     * null test throws NullPointerException.
     */
    private Integer recordCount;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setHeartRateCheckingEnabled(boolean heartRateCheckingEnabled) {
        this.heartRateCheckingEnabled = heartRateCheckingEnabled;
    }

    public void setHeartRateCheckingStart(String heartRateCheckingStart) {
        this.heartRateCheckingStart = heartRateCheckingStart;
    }

    public void setHeartRateCheckingEnd(String heartRateCheckingEnd) {
        this.heartRateCheckingEnd = heartRateCheckingEnd;
    }

    public void setHeartRateCheckingValue(int heartRateCheckingValue) {
        this.heartRateCheckingValue = heartRateCheckingValue;
    }

    /** the number of records the device holds, null when it did not say */
    public Integer getRecordCount() {
        return recordCount;
    }
}
