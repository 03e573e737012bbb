/*
 * Packs the current Unix time in seconds as four big-endian bytes through ByteUtils.intToBytes.
 */
package com.calrovia.ble.util;

/** 协议中用到的时间数据 */
public final class ProtocolUtils {

    private ProtocolUtils() {
    }

    /** the current UTC time in seconds, four bytes, most significant first */
    public static byte[] getTimestampBytes() {
        return ByteUtils.intToBytes((int) (System.currentTimeMillis() / 1000));
    }
}
