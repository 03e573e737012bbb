/*
 * Plain holder for one decoded device frame: addressing, protocol and command fields, the payload
 * both parsed and raw, sequence and order ids, and an auth code. Every field has an unchecked
 * getter and setter, so unset strings read as null and unset ints as 0. crcValid defaults to true,
 * so a frame counts as intact unless a parser marks it otherwise.
 */
package com.calrovia.ble.device.response;

/**
 * 解码后的一个设备数据包. Codes and data are hex text; commandId is the WeChat command
 * (10001 auth, 10002 data, 10003 init).
 */
public class DataPackage {

    private String macAddress;
    private String protocol;
    private String prefix;
    private String commandCode;
    private int commandId;
    private String deviceCode;
    private String data;
    /**
     * The dfu callbacks forward only this field, so a parser that leaves it null hands null to
     * their login handling.
     */
    private String rawData;
    /**
     * Stays 0 unless set, so a 0 cannot tell an unset sequence from a real one.
     */
    private int sequence;
    private String orderId;
    private String packetType;
    private String authCode;
    private boolean crcValid = true;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /** the frame's protocol mark, e.g. "AA01" */
    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public void setCommandCode(String commandCode) {
        this.commandCode = commandCode;
    }

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    public String getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(String deviceCode) {
        this.deviceCode = deviceCode;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getRawData() {
        return rawData;
    }

    public void setRawData(String rawData) {
        this.rawData = rawData;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPacketType() {
        return packetType;
    }

    public void setPacketType(String packetType) {
        this.packetType = packetType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public boolean isCrcValid() {
        return crcValid;
    }

    public void setCrcValid(boolean crcValid) {
        this.crcValid = crcValid;
    }

    @Override
    public String toString() {
        // Leaves out the mac, raw data, sequence, order id, packet type and auth code, so log
        // lines stay short.
        return "DataPackage [protocol=" + protocol + ", command=" + commandCode + ", id=" + commandId + ", device="
                + deviceCode + ", data=" + data + ", crc=" + crcValid + "]";
    }
}
