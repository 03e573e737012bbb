/*
 * Reassembles frames that arrive split across calls and returns each one unescaped. The buffer and
 * flag are static, so a partial frame persists between calls and every caller shares it. A start
 * byte anywhere discards what was buffered, bytes outside a frame are ignored, and null comes back
 * until an end byte closes a frame.
 */
package com.elvitec.android.aoyahealth.pillow.protocol;

import java.util.ArrayList;

/**
 * 从分段收到的数据中拼出完整的一帧，并去除转义
 */
public class FrameReader {

    private static ArrayList<Byte> buffer;
    private static boolean inFrame = false;

    public static byte[] extractFrame(byte[] data) {
        if (!inFrame) {
            buffer = new ArrayList<>();
        }
        byte[] newData = null;
        for (byte b : data) {
            if (b == FrameCodec.FRAME_START) {
                inFrame = true;
                buffer = new ArrayList<>();
            }
            if (inFrame) {
                buffer.add(b);
            }
            if (b == FrameCodec.FRAME_END) {
                if (inFrame) {
                    newData = new byte[buffer.size()];
                    for (int i = 0; i < buffer.size(); i++) {
                        newData[i] = buffer.get(i);
                    }
                }
                inFrame = false;
            }
        }
        // If one call completes two frames, only the later one is returned; a frame begun after
        // the last end byte stays buffered for the next call.
        if (newData != null && newData.length > 0) {
            if (newData[0] == FrameCodec.FRAME_START && newData[newData.length - 1] == FrameCodec.FRAME_END) {
                return FrameCodec.unescapeFrame(newData);
            }
        }
        return null;
    }
}
