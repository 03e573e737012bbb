/*
 * One step of a flow queue, holding an optional payload and splitting it on demand into writes of
 * at most PACKET_SIZE bytes. The split is cached until setData replaces the payload.
 */
package com.calrovia.ble.command.protocol;

import java.util.ArrayList;
import java.util.Arrays;

/** 流程队列中的一步, 可带要写入设备的数据 */
public class FlowStep {

    private final DfuStep step;
    /** the most bytes one write carries (the default ATT payload) */
    public static final int PACKET_SIZE = 20;

    private byte[] data;
    private ArrayList<byte[]> packets;

    public FlowStep(DfuStep step, byte[] data) {
        this.step = step;
        this.data = data;
    }

    public DfuStep getStep() {
        return step;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
        // Dropping the cached split makes the next getPackets call divide the new data.
        this.packets = null;
    }

    /** the data in packets of at most PACKET_SIZE bytes, written one by one (the list is the step's own) */
    public ArrayList<byte[]> getPackets() {
        if (packets == null && data != null) {
            packets = new ArrayList<byte[]>();
            // For example, 45 bytes give packets of 20, 20 and 5. Empty data gives an empty list,
            // and null data gives null.
            for (int i = 0; i < data.length; i += PACKET_SIZE) {
                packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + PACKET_SIZE)));
            }
        }
        return packets;
    }

    // getData under the names callers use
    public byte[] getPacket() { return data; }
    public byte[] build() { return data; }

    @Override
    public String toString() {
        return String.valueOf(step);
    }
}
