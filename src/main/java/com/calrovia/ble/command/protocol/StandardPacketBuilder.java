/*
 * Frames for devices on the remaining protocols. Construction and delivery work as in the base
 * PacketBuilder; only the response type is fixed, and it is always UNKNOWN.
 */
package com.calrovia.ble.command.protocol;

import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.PacketBuilder;

/** 其余协议 (标准血压等) 的数据帧 */
public class StandardPacketBuilder extends PacketBuilder {

    public StandardPacketBuilder(String mac, CipherCallback callback) {
        super(mac, callback);
    }

    @Override
    public PacketResponseType getResponseType() {
        return PacketResponseType.UNKNOWN;
    }
}
