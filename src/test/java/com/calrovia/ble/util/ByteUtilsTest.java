/*
 * Checks two ByteUtils conversions: a float to IEEE 11073 FLOAT hex, and hex text to bytes and
 * back.
 */
package com.calrovia.ble.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ByteUtilsTest {

    /** Weights and heights go out as IEEE 11073 FLOAT with the fewest decimals that hold them. */
    @Test
    public void floatToHexKeepsDecimalsInTheExponent() {
        // 60.5 needs one decimal, so the exponent is -1 (ff) and the mantissa 605 (00025d), while
        // 300 keeps exponent 0.
        assertEquals("ff00025d", ByteUtils.floatToHex(60.5f));
        assertEquals("fe0000af", ByteUtils.floatToHex(1.75f));
        assertEquals("0000012c", ByteUtils.floatToHex(300f));
    }

    /** Hex from Long.toHexString may have an odd length; it reads as if led by a 0. */
    @Test
    public void oddHexReadsWithLeadingZero() {
        assertArrayEquals(new byte[] { 0x0A, (byte) 0xBC }, ByteUtils.hexToBytes("abc"));
        // The text comes back upper-case and even-length.
        assertEquals("0ABC", ByteUtils.toHexString(ByteUtils.hexToBytes("abc")));
    }
}
