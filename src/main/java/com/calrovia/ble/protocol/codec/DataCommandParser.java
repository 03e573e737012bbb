/*
 * Codec for the A5 device. It keeps PacketBuilder's framing unchanged and adds two static helpers:
 * one turns an incoming-call notice into hex packets, and the other maps a hex command code to a
 * CommandType2.
 */
package com.calrovia.ble.protocol.codec;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.util.ByteUtils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A5 设备 (计步器) 的数据帧 */
public class DataCommandParser extends PacketBuilder {

    public DataCommandParser(String mac, CipherCallback callback) {
        super(mac, callback);
    }

    @Override
    public PacketResponseType getResponseType() {
        return PacketResponseType.RESPONSE_A5_DATA_CONFIRM;
    }

    /** the call message command that announces an incoming call */
    public static final int CALL_MESSAGE_INCOMING = 0x03;

    /**
     * an incoming call from the number as call message packets (hex): 01, length, 03, the number
     * in ASCII, in pieces of at most 20 bytes
     */
    public static List<String> buildCallMessagePackets(String number) {
        // A null number is sent as an empty one, which gives the three-byte packet 01 01 03.
        byte[] digits = (number == null ? "" : number).getBytes(Charset.forName("US-ASCII"));
        byte[] packet = new byte[3 + digits.length];
        packet[0] = 1;
        // The length byte counts the command byte plus the digits, so "123" gives the bytes 01 04
        // 03 31 32 33, six bytes in one piece.
        packet[1] = (byte) (digits.length + 1);
        packet[2] = CALL_MESSAGE_INCOMING;
        System.arraycopy(digits, 0, packet, 3, digits.length);
        List<String> packets = new ArrayList<String>();
        // Cuts the packet into consecutive pieces of up to 20 bytes and hex-encodes each one
        // separately; a 20-digit number makes 23 bytes and so two pieces, of 20 and 3 bytes.
        for (int i = 0; i < packet.length; i += 20) {
            packets.add(ByteUtils.toHexString(Arrays.copyOfRange(packet, i, Math.min(packet.length, i + 20))));
        }
        return packets;
    }

    /** the command of a frame from its command code (hex) */
    public static CommandType2 parseCommand(String commandCode) {
        // Null maps to UNKNOWN; text that is not hex makes Integer.parseInt throw
        // NumberFormatException rather than returning UNKNOWN.
        return commandCode == null ? CommandType2.UNKNOWN : CommandType2.fromCode(Integer.parseInt(commandCode, 16));
    }
}
