/*
 * Extracts the UTF-8 text that follows the 3-byte header of a message packet.
 */
package com.calrovia.ble.message.packet;

import java.nio.charset.Charset;
import java.util.Arrays;

/** 来电消息服务的 0x04 消息包: 01, 长度, 04, 之后是 UTF-8 文本 */
public final class MessagePacketParser {

    private static final int HEADER = 3;

    private MessagePacketParser() {
    }

    /** the text the packet carries; empty for a packet without text */
    public static String parse(byte[] packet) {
        // A packet of three bytes or fewer has no text; a 5-byte packet decodes bytes 3 and 4.
        if (packet == null || packet.length <= HEADER) {
            return "";
        }
        return new String(Arrays.copyOfRange(packet, HEADER, packet.length), Charset.forName("UTF-8"));
    }
}
