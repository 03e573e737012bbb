/*
 * Checks that escaping changes the special bytes inside a frame, and that FrameReader can rebuild
 * a frame that arrives in two pieces.
 */
package com.elvitec.android.aoyahealth.pillow.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class FrameReaderTest {

    @Test
    public void escapedFrameSplitInTwoIsReadBackWhole() {
        // The body holds all three special bytes: 0x7C, 0x7D and 0x7E.
        byte[] frame = {0x7C, 0x55, (byte) 0xAA, 0x7C, 0x7D, 0x7E, 0x01, 0x7E};
        byte[] sent = FrameCodec.escapeFrame(frame);
        // Each inner special byte becomes 0x7D followed by the byte XOR 0x20; the head and tail
        // stay as they are.
        assertArrayEquals(new byte[]{0x7C, 0x55, (byte) 0xAA, 0x7D, 0x5C, 0x7D, 0x5D, 0x7D, 0x5E, 0x01, 0x7E}, sent);

        byte[] first = new byte[5];
        byte[] second = new byte[sent.length - 5];
        System.arraycopy(sent, 0, first, 0, 5);
        System.arraycopy(sent, 5, second, 0, second.length);
        // Five bytes hold no tail, so there is no frame yet. The second call returns the whole
        // frame, so the first piece is kept between calls.
        assertNull(FrameReader.extractFrame(first));
        assertArrayEquals(frame, FrameReader.extractFrame(second));
    }
}
