/*
 * Keeps PacketBuilder's framing but XORs each payload with the device address bytes, before
 * framing on the way out and after decoding on the way in. The same xor serves both directions,
 * since applying it twice returns the input.
 */
package com.calrovia.ble.protocol.codec;

import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.util.ByteUtils;

/**
 * A6 设备 (体重秤) 的数据帧. 数据与设备地址的 6 个字节逐字节异或 (encrypt), 收到的帧同样还原.
 */
public class CipherCodec extends PacketBuilder {

    private final byte[] key;

    public CipherCodec(String mac, CipherCallback callback) {
        super(mac, callback);
        // A colon-separated address loses its colons and is read as hex, giving 6 bytes for a
        // 6-part address; a null or empty result falls back to a one-byte key, so key.length is
        // never 0 in the modulo below.
        byte[] bytes = mac == null ? null : ByteUtils.hexToBytes(mac.replace(":", "").toCharArray());
        this.key = bytes == null || bytes.length == 0 ? new byte[]{0} : bytes;
    }

    @Override
    public PacketResponseType getResponseType() {
        return PacketResponseType.RESPONSE_PUSH_COMMAND;
    }

    private byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // Byte i is XORed with key byte i mod key length, so with a 6-byte key an 8-byte
            // payload reuses key bytes 0 and 1 for payload bytes 6 and 7. A new array is returned
            // and the input is left as it was.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    /** a data frame around the enciphered payload */
    public byte[] encrypt(byte[] payload) {
        return encode(payload);
    }

    @Override
    public byte[] encode(byte[] payload) {
        // XOR runs before framing, so the three header bytes stay readable and only the payload
        // changes; a null payload passes through as a bare header.
        return super.encode(payload == null ? null : xor(payload));
    }

    @Override
    protected byte[] unwrap(byte[] payload) {
        return xor(payload);
    }

    /** the answer to the device's auth request: 1 accepted, 0 refused */
    public byte[] encodeAuthResult(boolean accepted) {
        // Calls frame directly with sequence 0, so unlike encode it does not advance the shared
        // sequence counter.
        return frame(TYPE_RESPONSE, 0, xor(new byte[]{(byte) (accepted ? 1 : 0)}));
    }
}
