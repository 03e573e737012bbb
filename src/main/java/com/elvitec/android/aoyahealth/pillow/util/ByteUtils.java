/*
 * Big-endian conversions between primitives and byte arrays, with the most significant byte first.
 */
package com.elvitec.android.aoyahealth.pillow.util;

/**
 * 字节转换（大端序）
 */
public class ByteUtils {

    public static byte[] longToBytes(long value) {
        byte[] bytes = new byte[8];
        for (int i = 0; i < 8; i++) {
            // The shift runs from 56 at index 0 down to 0 at index 7. For example, 0x0102 gives
            // six zero bytes followed by 01 02.
            bytes[i] = (byte) (value >> (56 - 8 * i));
        }
        return bytes;
    }

    public static byte[] intToBytes(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToBytes(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /** 从 offset 起读 8 个字节 */
    public static long bytesToLong(byte[] src, int offset) {
        long value = 0;
        for (int i = 0; i < 8; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending. src needs at least
            // offset+8 bytes, or the indexing throws.
            value = (value << 8) | (src[offset + i] & 0xFF);
        }
        return value;
    }
}
