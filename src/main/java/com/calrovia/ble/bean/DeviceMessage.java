/*
 * Mutable envelope with one slot per kind of payload: sender fields, the command and its type,
 * connection status, a generic data object or list, a measurement, user info, sport mode, and the
 * GATT service and characteristic UUIDs. A producer fills only the slots its message needs and the
 * rest stay null. A reader must therefore check the command type or the field it needs before
 * using it.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.SportMode;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.command.protocol.BleCommand;

import java.util.List;
import java.util.UUID;

/** 会话交给分发线程的一条消息: 设备、数据与其类型 */
public class DeviceMessage {

    private String macAddress;
    private String broadcastID;
    private LsDeviceInfo deviceInfo;
    private BleCommand command;
    private CommandType2 commandType;
    private ConnectionStatus connectionStatus;
    /**
     * data and the raw dataList are untyped, so the reader must cast to whatever the producer
     * stored; a wrong cast fails only at run time with ClassCastException.
     */
    private Object data;
    private List dataList;
    private DeviceMeasure measure;
    private UserInfo userInfo;
    /**
     * sportMode has a getter but no setter, so through this class it is always null.
     */
    private SportMode sportMode;
    /**
     * serviceUuid has a setter but no getter, so the value can be stored here but not read back.
     */
    private UUID serviceUuid;
    private UUID characteristicUuid;

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getBroadcastID() {
        return broadcastID;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastID = broadcastID;
    }

    public LsDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public void setDeviceInfo(LsDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public BleCommand getCommand() {
        return command;
    }

    public void setCommand(BleCommand command) {
        this.command = command;
    }

    public CommandType2 getCommandType() {
        return commandType;
    }

    public void setCommandType(CommandType2 commandType) {
        this.commandType = commandType;
    }

    public ConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public List getDataList() {
        return dataList;
    }

    public void setDataList(List dataList) {
        this.dataList = dataList;
    }

    public DeviceMeasure getMeasure() {
        return measure;
    }

    public void setMeasure(DeviceMeasure measure) {
        this.measure = measure;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public SportMode getSportMode() {
        return sportMode;
    }

    public void setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public void setCharacteristicUuid(UUID characteristicUuid) {
        this.characteristicUuid = characteristicUuid;
    }
}
