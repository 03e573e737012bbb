/*
 * Frames for WeChat-protocol devices. The builder is keyed by the device's MAC, its writes are
 * typed RESPONSE_WECHAT_DATA_CONFIRM, and the deliver override replaces the base class's delivery
 * of received frames.
 */
package com.calrovia.ble.command.protocol;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.PacketBuilder;

/** 微信协议设备的数据帧; 收到的帧交给 onWechatPackage */
public class WechatPacketBuilder extends PacketBuilder {

    public WechatPacketBuilder(LsDeviceInfo device, CipherCallback callback) {
        // The device must be non-null, since its MAC address is read before the super call
        // completes.
        super(device.getMacAddress(), callback);
    }

    @Override
    public PacketResponseType getResponseType() {
        return PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM;
    }

    @Override
    protected void deliver(DataPackage packet) {
        callback.onWechatPackage(mac, packet);
    }
}
