/*
 * Defines the frame delimiter bytes and three byte-level helpers: an 8-bit additive checksum,
 * escaping that keeps 0x7C, 0x7D and 0x7E out of everything between a frame's first and last byte,
 * and the reverse. CommandBuilder calls checksum and then escapeFrame on each outgoing frame, and
 * FrameReader calls unescapeFrame on each complete incoming one.
 */
package com.elvitec.android.aoyahealth.pillow.protocol;

import java.util.ArrayList;
import java.util.List;

/**
 * 帧校验和与转义处理
 */
public class FrameCodec {

    public static byte FRAME_START = 0x7C;
    public static byte[] FRAME_HEADER = {0x55, (byte) 0xAA};
    public static byte FRAME_END = 0x7E;
    public static byte ESCAPE_BYTE = 0x7D;

    /**
     * Adds the bytes with wraparound, giving their sum modulo 256; an empty array gives 0.
     */
    public static byte checksum(byte[] data) {

        byte temp = 0;
        for (byte b : data) {
            temp = (byte) (temp + b);
        }
        return temp;
    }

    /**
     * Each reserved byte becomes 0x7D followed by that byte minus 0x20 (7C to 5C, 7D to 5D, 7E to
     * 5E). The first and last bytes are copied unchanged, so an empty array throws.
     */
    public static byte[] escapeFrame(byte[] data) {
        ArrayList<Byte> totalData = new ArrayList<>();
        totalData.add(data[0]);
        for (int i = 1; i < data.length - 1; i++) {
            if (data[i] == FRAME_START) {
                totalData.add((byte) 0x7D);
                totalData.add((byte) 0x5C);
            } else if (data[i] == ESCAPE_BYTE) {
                totalData.add((byte) 0x7D);
                totalData.add((byte) 0x5D);
            } else if (data[i] == FRAME_END) {
                totalData.add((byte) 0x7D);
                totalData.add((byte) 0x5E);
            } else {
                totalData.add(data[i]);
            }
        }
        totalData.add(data[data.length - 1]);
        byte[] newData = new byte[totalData.size()];
        for (int i = 0; i < totalData.size(); i++) {
            newData[i] = totalData.get(i);
        }
        return newData;
    }

    /**
     * Example: 7C 55 AA 08 08 6F 7D 5E 7E decodes to 7C 55 AA 08 08 6F 7E 7E; the trailing end
     * byte passes through as an ordinary byte.
     */
    public static byte[] unescapeFrame(byte[] frame) {
        ArrayList<Byte> totalData = new ArrayList<>();
        totalData.add(frame[0]);
        unescapeRecursive(1, frame, totalData);
        byte[] newData = new byte[totalData.size()];
        for (int i = 0; i < newData.length; i++) {
            newData[i] = totalData.get(i);
        }
        return newData;
    }

    /**
     * Copies bytes until an escape pair, appends the decoded byte, recurses past the pair and
     * stops, so stack depth grows by one per pair. A 0x7D followed by any other byte is dropped,
     * and a 0x7D in the last position throws ArrayIndexOutOfBoundsException.
     */
    private static void unescapeRecursive(int index, byte[] frame, List<Byte> totalData) {
        for (int i = index; i < frame.length; i++) {
            if (frame[i] == 0x7D) {
                if (frame[i + 1] == 0x5C) {
                    totalData.add((byte) 0x7C);
                    unescapeRecursive(i + 2, frame, totalData);
                    break;
                }
                if (frame[i + 1] == 0x5D) {
                    totalData.add((byte) 0x7D);
                    unescapeRecursive(i + 2, frame, totalData);
                    break;
                }
                if (frame[i + 1] == 0x5E) {
                    totalData.add((byte) 0x7E);
                    unescapeRecursive(i + 2, frame, totalData);
                    break;
                }
            } else {
                totalData.add(frame[i]);
            }
        }
    }
}
