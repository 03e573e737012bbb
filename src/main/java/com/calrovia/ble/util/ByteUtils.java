/*
 * Converts between byte arrays, hex text and numbers, and packs values into the wire forms the
 * devices use: big-endian integers, IEEE 11073 FLOAT and SFLOAT, type-length text and XOR-masked
 * hex. The hex printers share the HEX table. hexToBytes is the one parser that the other hex entry
 * points and encodeWithKey go through. Nothing is kept between calls.
 */
package com.calrovia.ble.util;

import java.nio.charset.Charset;

/** 字节、十六进制文本与数值之间的转换 (多字节数值为大端序) */
public final class ByteUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private ByteUtils() {
    }

    /** upper-case hex without separators; null for null */
    public static String toHexString(byte[] data) {
        if (data == null) {
            return null;
        }
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The shift keeps the sign bit, so the mask is needed: byte 0xA5 gives digits A and 5,
            // not a negative index.
            out[i * 2] = HEX[(data[i] >> 4) & 0x0F];
            out[i * 2 + 1] = HEX[data[i] & 0x0F];
        }
        return new String(out);
    }

    public static String formatBytes(byte[] data) {
        return toHexString(data);
    }

    /** hex bytes separated by spaces, for logs */
    public static String toHexDump(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /** hex text to bytes; an odd length is read with a leading 0; null for null */
    public static byte[] hexToBytes(String hex) {
        return hex == null ? null : hexToBytes(hex.toCharArray());
    }

    public static byte[] hexToBytes(char[] hex) {
        if (hex == null) {
            return null;
        }
        int odd = hex.length % 2;
        // An odd count rounds the length up and moves every digit one place, so the first digit
        // fills a low nibble: "ABC" gives {0x0A, 0xBC}.
        byte[] out = new byte[(hex.length + odd) / 2];
        for (int i = 0; i < hex.length; i++) {
            int pos = i + odd;
            // Lower and upper case are both accepted. Any other character, a space or colon
            // included, throws, so toHexDump output must lose its spaces before it can be parsed.
            int digit = Character.digit(hex[i], 16);
            if (digit < 0) {
                throw new IllegalArgumentException("not a hex digit: " + hex[i]);
            }
            // Even positions fill the high nibble and odd ones the low, OR-ed into a zeroed byte.
            out[pos / 2] |= (byte) (pos % 2 == 0 ? digit << 4 : digit);
        }
        return out;
    }

    public static byte[] hexStringToBytes(String hex) {
        return hexToBytes(hex);
    }

    public static byte[] hexCharsToBytes(char[] hex) {
        return hexToBytes(hex);
    }

    public static byte[] shortToBytes(short value) {
        return new byte[] { (byte) (value >> 8), (byte) value };
    }

    public static byte[] intToBytes(int value) {
        return new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
    }

    /** big-endian value of up to four bytes */
    public static int bytesToInt(byte[] data) {
        int value = 0;
        for (byte b : data) {
            // Each byte shifts the earlier ones up eight bits, so {0x01, 0x02} gives 258. With
            // more than four bytes the first ones are shifted out.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static int toUnsignedInt(byte b) {
        return b & 0xFF;
    }

    /** the bytes as UTF-8 text */
    public static String bytesToString(byte[] data) {
        return data == null ? null : new String(data, Charset.forName("UTF-8"));
    }

    /** pads with '0' on the left up to length; longer text is kept */
    public static String leftPad(String text, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = text.length(); i < length; i++) {
            sb.append('0');
        }
        return sb.append(text).toString();
    }

    /** pads with '0' on the right up to length; longer text is kept */
    public static String padRight(String text, int length) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            sb.append('0');
        }
        return sb.toString();
    }

    public static long pow(long base, int exponent) {
        long result = 1;
        for (int i = 0; i < exponent; i++) {
            // An exponent of zero or less returns 1, and products past the long range wrap around.
            result *= base;
        }
        return result;
    }

    /**
     * IEEE 11073 32-bit FLOAT as 8 hex digits, exponent byte first: 60.5 gives "ff00025d". Up to
     * four decimals are kept.
     */
    public static String floatToHex(float value) {
        int exponent = 0;
        long mantissa = Math.round((double) value);
        for (int k = 0; k <= 4; k++) {
            double scaled = value * Math.pow(10, k);
            mantissa = Math.round(scaled);
            exponent = -k;
            // The loop stops at the first power of ten that makes the value whole, or once the
            // mantissa is about to outgrow 23 bits. The 1e-3 tolerance absorbs float error. For
            // 60.5, k=0 gives 61 with 0.5 left, and k=1 gives 605 exactly, so the exponent is -1.
            if (Math.abs(scaled - mantissa) < 1e-3 || Math.abs(mantissa * 10) > 0x7FFFFF) {
                break;
            }
        }
        // The masks keep one exponent byte and 24 mantissa bits, so negative values come out in
        // two's complement: exponent -1 is "ff".
        return String.format("%02x%06x", exponent & 0xFF, mantissa & 0xFFFFFF);
    }

    /** IEEE 11073 16-bit SFLOAT (4-bit exponent, 12-bit mantissa), high byte first */
    public static byte[] toTwoByteFloat(float value) {
        int exponent = 0;
        long mantissa = Math.round((double) value);
        for (int k = 0; k <= 3; k++) {
            double scaled = value * Math.pow(10, k);
            mantissa = Math.round(scaled);
            exponent = -k;
            // Same search with a 12-bit limit. 36.6f times 10 is 365.99998, within 1e-3 of 366, so
            // the mantissa is 366 and the exponent -1, giving 0xF16E.
            if (Math.abs(scaled - mantissa) < 1e-3 || Math.abs(mantissa * 10) > 0x7FF) {
                break;
            }
        }
        int raw = ((exponent & 0x0F) << 12) | (int) (mantissa & 0x0FFF);
        return new byte[] { (byte) (raw >> 8), (byte) raw };
    }

    /** the hex text's bytes XOR the key, repeating the key; null when either is missing */
    public static byte[] encodeWithKey(String hex, byte[] key) {
        byte[] data = hexToBytes(hex);
        if (data == null || key == null || key.length == 0) {
            return null;
        }
        for (int i = 0; i < data.length; i++) {
            // The key repeats from its start: data {0x12, 0x34, 0x56} with key {0xFF, 0x00} gives
            // {0xED, 0x34, 0xA9}. A bad hex digit throws in hexToBytes before the key is checked.
            data[i] ^= key[i % key.length];
        }
        return data;
    }

    /** the rate of a Heart Rate Measurement (0x2A37): flags bit 0 selects 8 or 16 bits; -1 if short */
    public static int decode(byte[] data) {
        if (data == null || data.length < 2) {
            return -1;
        }
        if ((data[0] & 0x01) == 0) {
            return data[1] & 0xFF;
        }
        // With flag bit 0 set, the rate is 16 bits, least significant byte first: {0x01, 0x2C,
        // 0x01} gives 300. With the bit clear, {0x00, 0x48} gives 72.
        return data.length < 3 ? -1 : (data[1] & 0xFF) | ((data[2] & 0xFF) << 8);
    }

    /** a text setting as written to the device: type, length, UTF-8 bytes */
    public static byte[] toCommandBytes(String text, int type) {
        byte[] body = text == null ? new byte[0] : text.getBytes(Charset.forName("UTF-8"));
        byte[] out = new byte[body.length + 2];
        out[0] = (byte) type;
        // The length counts UTF-8 bytes, not characters, so a two-character Chinese name has
        // length 6. A null text sends only the type and a length of 0.
        out[1] = (byte) body.length;
        System.arraycopy(body, 0, out, 2, body.length);
        return out;
    }
}
