/*
 * Checks CommandBuilder's output against the frame rules FakePillow.frame also follows. Every
 * request must unescape to a frame whose length byte and checksum match, and no two requests may
 * share a code. Exact bytes are fixed for the status request and both history frames.
 */
package com.elvitec.android.aoyahealth.pillow.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class CommandBuilderTest {

    /** Each request unescapes to a frame whose length byte and checksum hold, under its own code. */
    @Test
    public void requestsAreWellFormedFramesWithDistinctCodes() {
        byte[][] requests = {CommandBuilder.buildSelfCheck(), CommandBuilder.buildStatusInfo(),
                CommandBuilder.buildSystemReset(), CommandBuilder.buildProductUidRequest(),
                CommandBuilder.buildUpdateTime(), CommandBuilder.buildFirmwareVersionRequest(),
                CommandBuilder.buildChoiceMode((byte) 1), CommandBuilder.buildSensitivity((byte) 2),
                CommandBuilder.buildNightLight((byte) 3, (byte) 0x73, (byte) 0xF8, (byte) 0x3E),
                CommandBuilder.buildSenseLight((short) 300)};
        Set<Byte> codes = new HashSet<>();
        for (byte[] request : requests) {
            byte[] frame = FrameCodec.unescapeFrame(request);
            // The length byte counts the unescaped frame, head and tail included.
            assertEquals(frame.length, frame[4]);
            byte[] content = new byte[frame.length - 3];
            System.arraycopy(frame, 1, content, 0, content.length);
            // Same checksum range as FakePillow.frame: from index 1 up to the byte before the
            // checksum.
            assertEquals(FrameCodec.checksum(content), frame[frame.length - 2]);
            // Set.add returns false for a code already seen, which fails the test with that code
            // in the message.
            assertTrue("code " + frame[3] + " used twice", codes.add(frame[3]));
        }
        // The expected checksum 0x08 is the low byte of 0x55 + 0xAA + 0x02 + 0x07 = 0x108.
        assertArrayEquals(new byte[]{0x7C, 0x55, (byte) 0xAA, 0x02, 0x07, 0x08, 0x7E}, requests[1]);
    }

    /** History request and ack use command 0x0C, the code the service routes history replies by. */
    @Test
    public void historyFramesUseHistoryCode() {
        // The request carries 0x04 and then its argument; its checksum 0x19 is the low byte of
        // 0x55 + 0xAA + 0x0C + 0x09 + 0x04 + 0x01 = 0x119.
        assertArrayEquals(new byte[]{0x7C, 0x55, (byte) 0xAA, 0x0C, 0x09, 0x04, 0x01, 0x19, 0x7E},
                CommandBuilder.buildHistoryData((byte) 1));
        // The ack carries only its argument, so its length is 8 and its checksum 0x14 is the low
        // byte of 0x114.
        assertArrayEquals(new byte[]{0x7C, 0x55, (byte) 0xAA, 0x0C, 0x08, 0x01, 0x14, 0x7E},
                CommandBuilder.buildReceiveHistoryData((byte) 1));
    }
}
