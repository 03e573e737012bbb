/*
 * Carries one command queued for a device: the target id, the command type, and either a single
 * byte payload or a list of packets, plus optional call-message data. Fields are filled through
 * setters with no checks, so any of them may still be null when read. toString shows only the
 * device id and command.
 */
package com.calrovia.ble.core.command.event;

import com.calrovia.ble.bean.CallMessageData;
import com.calrovia.ble.bean.enums.CommandType2;

import java.util.List;

/** 等待推送给设备的一条命令: 数据 (或分包列表)、目标设备与命令类型 */
public class ConnectionEvent {

    private String deviceId;
    private CommandType2 commandType;
    private byte[] payload;
    /**
     * Raw list whose element type this class does not fix, so a reader must know what the producer
     * put in.
     */
    private List payloadList;
    private CallMessageData callMessage;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public CommandType2 getCommand() {
        return commandType;
    }

    public void setCommandType(CommandType2 commandType) {
        this.commandType = commandType;
    }

    public byte[] getData() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }

    public List getPacketList() {
        return payloadList;
    }

    public void setPayloadList(List payloadList) {
        this.payloadList = payloadList;
    }

    public CallMessageData getCallMessage() {
        return callMessage;
    }

    public void setCallMessage(CallMessageData callMessage) {
        this.callMessage = callMessage;
    }

    @Override
    public String toString() {
        return "ConnectionEvent [deviceId=" + deviceId + ", command=" + commandType + "]";
    }
}
