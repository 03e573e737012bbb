/*
 * Turns a hex-encoded message into decoded text fields, using a ParseNode to say where each named
 * field or table column lies and how many bytes it has. getValue and getTable both convert the hex
 * to bytes first, then pass each field's offset and length to decode, which does all the
 * type-specific formatting. Every result is a String or null. No exception is raised for short
 * data, a missing field or a negative offset, so callers must check for null.
 */
package com.calrovia.ble.parse.payload;

import com.calrovia.ble.util.ByteUtils;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Locale;

/**
 * Reads fields from a hex message by a ParseNode. Types: u unsigned number (most significant
 * byte first), h hex, t "HH:mm" from hour and minute bytes, s UTF-8 text, f IEEE 11073 FLOAT
 * (exponent byte first), v millivolts as volts, b "steps,flag" (flag in the top bit), w
 * "first,second,third" status bits (2, 3, 3 bits), m weight status "code,level,flag,hex".
 */
public final class ParseUtil {

    private ParseUtil() {
    }

    /** the field as text, null when the node, field or bytes are missing */
    public static String getValue(String message, ParseNode node, String name) {
        if (message == null || node == null) {
            return null;
        }
        byte[] data = ByteUtils.hexToBytes(message);
        ParseNode.Field field = node.find(name);
        // The offset is computed against the actual byte count, so ParseNode can report a negative
        // offset for a field the message is too short to hold.
        int offset = node.offsetOf(name, data.length);
        if (field == null || offset < 0) {
            return null;
        }
        return decode(data, offset, field);
    }

    /** the table's rows, each column decoded as getValue does; null when the node has no rows */
    public static String[][] getTable(String message, ParseNode node) {
        if (message == null || node == null) {
            return null;
        }
        byte[] data = ByteUtils.hexToBytes(message);
        // The row count depends on the message length; zero rows yields null rather than an empty
        // array.
        int rows = node.rowCount(data.length);
        if (rows == 0) {
            return null;
        }
        String[][] table = new String[rows][node.columns.size()];
        // Columns are read back to back, row after row, from tableStart; with columns of 2 and 1
        // bytes starting at 4, the second row begins at 7.
        int offset = node.tableStart();
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < node.columns.size(); c++) {
                ParseNode.Field column = node.columns.get(c);
                // Once a cell runs past the end of the data it decodes to null, and so does every
                // later cell, because the offset only grows.
                table[r][c] = decode(data, offset, column);
                offset += column.length;
            }
        }
        return table;
    }

    static String decode(byte[] data, int offset, ParseNode.Field field) {
        // Rejecting a field that would run past the end lets every branch below index the bytes
        // freely.
        if (offset < 0 || offset + field.length > data.length) {
            return null;
        }
        // Builds the big-endian unsigned value of the field's bytes; with more than 8 bytes, only
        // the last 8 remain in the long.
        long value = 0;
        for (int i = 0; i < field.length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        String type = field.type;
        if ("h".equals(type)) {
            byte[] part = new byte[field.length];
            System.arraycopy(data, offset, part, 0, field.length);
            return ByteUtils.toHexString(part);
        } else if ("t".equals(type)) {
            return String.format(Locale.US, "%02d:%02d", data[offset] & 0xFF, data[offset + 1] & 0xFF);
        } else if ("s".equals(type)) {
            return new String(data, offset, field.length, Charset.forName("UTF-8")).replace("\0", "").trim();
        } else if ("f".equals(type)) {
            // Example: bytes FE 00 7B give exponent -2 (a signed byte), a 16-bit mantissa of 123,
            // and "1.23". Bytes 00 FF 85 give mantissa 0xFF85, which the sign step turns into
            // -123.
            int exponent = data[offset];
            int bits = (field.length - 1) * 8;
            long mantissa = value & ((1L << bits) - 1);
            if (mantissa >= 1L << (bits - 1)) {
                mantissa -= 1L << bits;
            }
            return BigDecimal.valueOf(mantissa).scaleByPowerOfTen(exponent).toPlainString();
        } else if ("v".equals(type)) {
            // Example: 3700 gives "3.700"; the scale is kept, so trailing zeros remain.
            return BigDecimal.valueOf(value).scaleByPowerOfTen(-3).toPlainString();
        } else if ("b".equals(type)) {
            long top = 1L << (field.length * 8 - 1);
            // Example: two bytes 80 05 make top 0x8000, so the result is "5,1".
            return (value & (top - 1)) + "," + ((value & top) != 0 ? 1 : 0);
        } else if ("w".equals(type)) {
            // Example: 0x9D (10 011 101) gives "2,3,5"; only the low byte of value is used.
            return ((value >> 6) & 3) + "," + ((value >> 3) & 7) + "," + (value & 7);
        } else if ("m".equals(type)) {
            // Example: 0xA5 gives "5,2,1,a5": the low nibble, the next three bits, the top bit,
            // then the whole value in lowercase hex without leading zeros.
            return (value & 0x0F) + "," + ((value >> 4) & 7) + "," + ((value >> 7) & 1) + "," + Long.toHexString(value);
        }
        // Type "u" and any unrecognised type fall through to the unsigned decimal value.
        return String.valueOf(value);
    }
}
