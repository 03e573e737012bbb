package com.calrovia.ble.bean.reminder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ReminderPacker {
    private static final int MTU = 123;
    /**
     * 123 - 18 leaves 105 bytes of command data per packet; the header from buildHeader() is
     * prepended on top of that.
     */
    private static final int PAYLOAD_LENGTH = MTU - 18;

    /**
     * Encode reminders to multiple packets.
     *
     * @param reminder the reminder to packaging.
     * @return the packets, or null if the reminder or its commands are null
     */
    public static List<byte[]> buildPackets(ReminderBase reminder) {
        if (null == reminder || null == reminder.buildCommands()) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(PAYLOAD_LENGTH);
        List<byte[]> packets = new ArrayList<>();
        int length = 0;
        //sort commands in reverse order
        List<ReminderCommand> commands = reminder.buildCommands();
        Collections.sort(commands, Collections.reverseOrder());
        for (ReminderCommand command : commands) {
            byte[] data = command.getData();
            length+=data.length;
            // When this command would push the running total past 105 bytes, the filled buffer is
            // sent first and the command opens a new one. Each command must fit in 105 bytes on
            // its own, or put() throws.
            if (length > PAYLOAD_LENGTH) {
                // Header flag 1 marks a packet that has more after it; only the last packet gets
                // 0.
                packets.add(concat(reminder.buildHeader(1), Arrays.copyOf(buffer.array(), buffer.position())));
                buffer = ByteBuffer.allocate(PAYLOAD_LENGTH);
                buffer.put(data);
                length = data.length;
            } else {
                buffer.put(data);
            }
        }
        // Always added, so a reminder with no commands still yields one header-only packet.
        packets.add(concat(reminder.buildHeader(0), Arrays.copyOf(buffer.array(), buffer.position())));
        return packets;
    }

    /**
     * Splits the source into chunks of at most len bytes; returns null for null or empty source.
     */
    public static List<byte[]> split(byte[] source,int len) {
        if (source== null || source.length<=0){
            return null;
        }
        List<byte[]> sourByte = new ArrayList<>();
        if (source.length > len) {
            int i=0;
            // The last chunk keeps 1..len bytes. For example, 10 bytes with len 4 gives 4, 4, 2,
            // and 8 bytes gives 4, 4.
            while(i<source.length-len){
                byte[] subarray = new byte[len];
                System.arraycopy(source, i, subarray, 0, subarray.length);
                sourByte.add(subarray);
                i=i+len;
            }
            byte[] subarray = new byte[source.length - i];
            System.arraycopy(source, i, subarray, 0, subarray.length);
            sourByte.add(subarray);
        }else {
            // The source array itself is returned here, not a copy.
            sourByte.add(source);
        }
        return sourByte;
    }

    /**
     * Joins a and b; returns a unchanged if either is null.
     */
    public static byte[] concat(byte[] a, byte[] b) {
        if (a == null || b == null) {
            // The result may be null when a is null.
            return a;
        }
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }
}
