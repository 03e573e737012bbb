/*
 * Decodes one Blood Pressure Measurement value into BloodPressureData. It reads the three fixed
 * pressures and then the optional fields in the order the flags byte switches them on, with each
 * field moving the read position forward.
 */
package com.calrovia.ble.command.parser;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.enums.PressureUnit;

import java.util.Locale;

/** 解析蓝牙血压服务的 Blood Pressure Measurement (0x2A35) */
public final class BloodPressureParser {

    private BloodPressureParser() {
    }

    /**
     * Flags: bit 0 unit kPa, bit 1 time stamp, bit 2 pulse rate, bit 3 user id, bit 4 status.
     * Pressures and pulse are SFLOAT, little-endian as in the GATT specification.
     */
    public static BloodPressureData parse(byte[] data) {
        // There are no length checks. An array shorter than its flags promise throws
        // ArrayIndexOutOfBoundsException, and an empty array fails right here.
        int flags = data[0] & 0xFF;
        int pos = 1;
        PressureUnit unit = (flags & 0x01) != 0 ? PressureUnit.KPA : PressureUnit.MMHG;
        // The three compound pressure values are read in the order the characteristic carries
        // them, at offsets 1, 3 and 5.
        BloodPressureData result = new BloodPressureData(sfloat(data, pos), sfloat(data, pos + 2), sfloat(data, pos + 4), unit);
        pos += 6;
        if ((flags & 0x02) != 0) {
            int year = (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
            // The year is a little-endian 16-bit value, followed by one byte each for month, day,
            // hour, minute and second.
            result.setMeasureTime(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", year, data[pos + 2],
                    data[pos + 3], data[pos + 4], data[pos + 5], data[pos + 6]));
            pos += 7;
        }
        if ((flags & 0x04) != 0) {
            result.setPulseRate(sfloat(data, pos));
            pos += 2;
        }
        if ((flags & 0x08) != 0) {
            result.setUserId(data[pos] & 0xFF);
            pos += 1;
        }
        if ((flags & 0x10) != 0) {
            // Status is a little-endian 16-bit field, and it is the last one read.
            result.setMeasurementStatus((data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8));
        }
        return result;
    }

    /** IEEE 11073 SFLOAT: 4-bit signed exponent, 12-bit signed mantissa */
    static float sfloat(byte[] data, int pos) {
        // For example, bytes E2 F4 give raw 0xF4E2, which splits into mantissa 0x4E2 = 1250 and
        // exponent 0xF = 15. The exponent then becomes -1, so the result is 125.0.
        int raw = (data[pos] & 0xFF) | ((data[pos + 1] & 0xFF) << 8);
        int mantissa = raw & 0x0FFF;
        // This sign-extends the 12-bit mantissa, so 0x800 to 0xFFF become -2048 to -1.
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        // raw is a 16-bit value that is never negative, so the shift gives 0 to 15 before the
        // exponent is sign-extended.
        int exponent = raw >> 12;
        if (exponent >= 0x08) {
            exponent -= 0x10;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }
}
