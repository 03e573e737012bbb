/*
 * An immutable holder for one pending write: the bytes, the service and characteristic they go to,
 * the write type, and the command and expected response kind the write belongs to. The constructor
 * sets everything once and the getters only read it back.
 */
package com.calrovia.ble.bloodpressure.session;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.device.response.PacketResponseType;

import java.util.UUID;

/** 一次待写入的数据: 服务与特征、写入方式, 以及它所属的命令与期望的应答 */
public class WriteRequest {

    /**
     * The array is kept as passed and handed out as is by getData, so changes the caller makes
     * after construction show up in the request.
     */
    private final byte[] data;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final int writeType;
    private final CommandType2 commandType;
    private final PacketResponseType responseType;

    public WriteRequest(byte[] data, UUID serviceUuid, UUID characteristicUuid, int writeType,
            CommandType2 commandType, PacketResponseType responseType) {
        this.data = data;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.writeType = writeType;
        this.commandType = commandType;
        this.responseType = responseType;
    }

    public byte[] getData() {
        return data;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public int getWriteType() {
        return writeType;
    }

    public CommandType2 getCommandType() {
        return commandType;
    }

    public PacketResponseType getResponseType() {
        return responseType;
    }
}
