/*
 * Describes one scanned or paired device, mostly as strings: mac, name, type code, ids, protocol,
 * password and unit, plus registration, user and binding values. Several members are aliases:
 * getAddress returns the mac, and getBroadcastId and getBroadcastID return the same field, which
 * only setBroadcastID writes.
 */
package com.calrovia.ble.bean;

/**
 * 扫描到或已配对的设备. deviceType is "01" weight scale, "02" fat scale, "04" pedometer;
 * protocolType is the text of a ProtocolType.
 */
public class LsDeviceInfo {

    private String macAddress;
    private String deviceName;
    private String deviceType;
    private String broadcastId;
    private String deviceId;
    private String protocolType;
    private String password;
    /**
     * deviceUnit, registerStatus, userCount, bindRequired, removeBond and productUserInfo have
     * getters but no setters, so within this class they keep their defaults of null, 0 or false.
     */
    private String deviceUnit;
    private int registerStatus;
    private int userCount;
    /**
     * userNumber and bindValue are the reverse: they have setters only and are never read back
     * here.
     */
    private int userNumber;
    private int bindValue;
    private boolean bindRequired;
    private boolean removeBond;
    private ProductUserInfo productUserInfo;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAddress() {
        return macAddress;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getBroadcastId() {
        return broadcastId;
    }

    public String getBroadcastID() {
        return broadcastId;
    }

    public void setBroadcastID(String broadcastId) {
        this.broadcastId = broadcastId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getProtocolType() {
        return protocolType;
    }

    public void setProtocolType(String protocolType) {
        this.protocolType = protocolType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceUnit() {
        return deviceUnit;
    }

    /** 0 when the device is not registered */
    public int getRegisterStatus() {
        return registerStatus;
    }

    public int getUserCount() {
        return userCount;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }

    public void setBindValue(int bindValue) {
        this.bindValue = bindValue;
    }

    public boolean isBindRequired() {
        return bindRequired;
    }

    public boolean isRemoveBond() {
        return removeBond;
    }

    public ProductUserInfo getProductUserInfo() {
        return productUserInfo;
    }

    /**
     * Prints only mac, name, type, broadcast id and protocol; the password, the device id and the
     * user and binding values are left out.
     */
    @Override
    public String toString() {
        return "LsDeviceInfo [mac=" + macAddress + ", name=" + deviceName + ", type=" + deviceType + ", broadcastId="
                + broadcastId + ", protocol=" + protocolType + "]";
    }
}
