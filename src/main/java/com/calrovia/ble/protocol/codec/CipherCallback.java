/*
 * Receiving side of the codecs and of CipherWorker: PacketBuilder reports data, login and
 * unjoinable frames here, and CipherWorker reports measurements, all keyed by the device MAC.
 * Every method does nothing until a subclass overrides it.
 */
package com.calrovia.ble.protocol.codec;

import com.calrovia.ble.device.response.DataPackage;

import java.util.Collection;

/** 解码器的回调: 每个事件默认不处理, 子类只覆盖关心的事件 */
public abstract class CipherCallback {

    /** a decoded data packet */
    public void onReceiveDataPackage(String mac, DataPackage dataPackage) {
    }

    /** a login (auth) request */
    public void onReceiveLoginPackage(String mac, DataPackage dataPackage) {
    }

    /** parts that could not be joined into a packet */
    public void onUntreatedPackets(String mac, Collection packets) {
    }

    /** a WeChat framed packet */
    public void onWechatPackage(String mac, DataPackage dataPackage) {
    }

    /** measurement data as hex text */
    public void onMeasureDataReceived(String mac, String data) {
    }

    /**
     * Receives the object CipherWorker parsed; from that caller it is always a DeviceMeasure.
     */
    public void onResult(String mac, Object data) {
    }
}
