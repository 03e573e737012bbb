package com.calrovia.ble.protocol.codec;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.device.response.PacketResponseType;

/** A5 设备 (计步器) 的数据帧 */
public class DataCommandParser extends PacketBuilder {

    public DataCommandParser(String mac, CipherCallback callback) {
        super(mac, callback);
    }

    @Override
    public PacketResponseType getResponseType() {
        return PacketResponseType.RESPONSE_A5_DATA_CONFIRM;
    }

    /** the command of a frame from its command code (hex) */
    public static CommandType2 parseCommand(String commandCode) {
        return commandCode == null ? CommandType2.UNKNOWN : CommandType2.fromCode(Integer.parseInt(commandCode, 16));
    }
}
