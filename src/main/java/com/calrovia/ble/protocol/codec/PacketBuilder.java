/*
 * Frame codec shared by the device protocols. The builders wrap a payload in a three-byte header,
 * and decode splits a received frame into a DataPackage and routes it to the CipherCallback.
 * Subclasses choose the response type to wait for and may transform payloads through encode and
 * unwrap. The outgoing sequence counter and the last received sequence are per-instance state, so
 * one instance belongs to one device link.
 */
package com.calrovia.ble.protocol.codec;

import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.util.ByteUtils;

import java.util.Collections;
import java.util.UUID;

/**
 * 设备数据帧的编解码. 一帧: 类型 (1 字节), 序号 (1 字节), 长度 (1 字节), 数据. 类型 TYPE_LOGIN 是设备的
 * 登录 (认证) 请求, 其余是数据; 收到的帧解成 DataPackage 交给 CipherCallback.
 */
public abstract class PacketBuilder {

    public static final int TYPE_DATA = 0x10;
    public static final int TYPE_LOGIN = 0x11;
    public static final int TYPE_RESPONSE = 0x12;
    public static final int TYPE_ACK = 0x13;
    /**
     * Header size: one byte each for type, sequence and length; the payload starts at this offset.
     */
    static final int HEADER = 3;

    protected final String mac;
    protected final CipherCallback callback;
    /**
     * Sequence for the next outgoing data frame, kept as an int and masked to one byte per frame.
     */
    private int sequence;
    /**
     * Sequence byte of the most recently decoded frame, which buildAck echoes; it is 0 until a
     * frame arrives.
     */
    private int received;

    protected PacketBuilder(String mac, CipherCallback callback) {
        this.mac = mac;
        this.callback = callback;
    }

    /** the response type a write of this protocol waits for */
    public abstract PacketResponseType getResponseType();

    /** a data frame around the payload */
    public byte[] encode(byte[] payload) {
        // The counter wraps at one byte: after a frame with sequence 255, the next one carries 0.
        return frame(TYPE_DATA, sequence++ & 0xFF, payload);
    }

    /** the answer to a received frame of packetType (hex) with its sequence */
    public byte[] buildResponsePacket(String packetType, byte[] data, int sequence) {
        // packetType is the two-digit hex type in the form decode records it, so a decoded type of
        // 0x11 arrives as "11"; text that is not hex makes parseInt throw.
        int type = packetType == null ? TYPE_RESPONSE : Integer.parseInt(packetType, 16);
        return frame(type, sequence, data);
    }

    /** the acknowledgement of a received frame: result byte 1 for ok */
    public byte[] buildAck(boolean ok) {
        return frame(TYPE_ACK, received, new byte[]{(byte) (ok ? 1 : 0)});
    }

    /**
     * The length byte is the payload length cast to a byte, so it is exact only up to 255 (a
     * 300-byte payload records 44); a null payload gives a bare header with length 0.
     */
    static byte[] frame(int type, int sequence, byte[] payload) {
        byte[] data = payload == null ? new byte[0] : payload;
        byte[] frame = new byte[HEADER + data.length];
        frame[0] = (byte) type;
        frame[1] = (byte) sequence;
        frame[2] = (byte) data.length;
        System.arraycopy(data, 0, frame, HEADER, data.length);
        return frame;
    }

    /** the payload as the protocol carries it (see CipherCodec) */
    protected byte[] unwrap(byte[] payload) {
        return payload;
    }

    /** a frame from the device; protocol names the channel ("AA01" for the auth service) */
    public void decode(UUID characteristic, byte[] frame, String protocol) {
        // Anything shorter than a header cannot be split and is reported as untreated: an empty
        // list for null, otherwise the frame's hex.
        if (frame == null || frame.length < HEADER) {
            callback.onUntreatedPackets(mac, frame == null ? Collections.emptyList()
                    : Collections.singletonList(ByteUtils.toHexString(frame)));
            return;
        }
        // The declared length is trusted only as far as bytes exist: a frame that declares 10 but
        // has 8 bytes after the header gives an 8-byte payload, and bytes beyond the declared
        // length are dropped.
        int length = Math.min(frame[2] & 0xFF, frame.length - HEADER);
        byte[] payload = unwrap(java.util.Arrays.copyOfRange(frame, HEADER, HEADER + length));
        DataPackage packet = new DataPackage();
        packet.setMacAddress(mac);
        packet.setProtocol(protocol);
        packet.setPacketType(String.format("%02X", frame[0] & 0xFF));
        packet.setSequence(frame[1] & 0xFF);
        // Recorded for buildAck, so an ack always refers to the most recently decoded frame.
        received = frame[1] & 0xFF;
        // True only when the declared length equals the number of bytes after the header.
        packet.setCrcValid((frame[2] & 0xFF) == frame.length - HEADER);
        packet.setRawData(ByteUtils.toHexString(frame));
        packet.setData(ByteUtils.toHexString(payload));
        if (payload.length > 0) {
            // The command code is the first payload byte after unwrap, so for the XOR codec it is
            // the restored byte.
            packet.setCommandCode(String.format("%02X", payload[0] & 0xFF));
            packet.setCommandId(payload[0] & 0xFF);
        }
        packet.setDeviceCode(mac == null ? null : mac.replace(":", ""));
        packet.setAuthCode(packet.getData());
        // Login frames skip deliver and always reach onReceiveLoginPackage; every other type,
        // including responses and acks, goes through deliver.
        if ((frame[0] & 0xFF) == TYPE_LOGIN) {
            callback.onReceiveLoginPackage(mac, packet);
        } else {
            deliver(packet);
        }
    }

    /** a decoded data frame */
    protected void deliver(DataPackage packet) {
        // Overridable step between decoding and the callback for every frame that is not a login.
        callback.onReceiveDataPackage(mac, packet);
    }

    // decode under the names the sessions call it by
    public void handleNotification(UUID characteristic, byte[] frame, String protocol) { decode(characteristic, frame, protocol); }
    /**
     * These entry points take no protocol argument, so they decode with a null protocol.
     */
    public void receiveData(UUID characteristic, byte[] frame) { decode(characteristic, frame, null); }
    public void parse(UUID characteristic, byte[] frame) { decode(characteristic, frame, null); }
    public void handleNotifyData(UUID characteristic, byte[] frame, String protocol) { decode(characteristic, frame, protocol); }
    public void handleReceivedData(UUID characteristic, byte[] frame) { decode(characteristic, frame, null); }
    /** encode for a device that sent authCode */
    public byte[] encode(String mac, byte[] payload, String authCode) { return encode(payload); }
}
