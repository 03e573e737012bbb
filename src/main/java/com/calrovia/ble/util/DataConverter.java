/*
 * Decodes device data into SDK objects: config codes, sports mode notices, battery readings,
 * firmware file names and scale measurements. parseMeasureData reads the shared weight field
 * first. It then picks the A2 or A3 layout by the device's protocol type and reads the fields with
 * uint. identify stamps the result with the device's ids. The methods hold no state.
 */
package com.calrovia.ble.util;

import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.SportsModeInfo;
import com.calrovia.ble.bean.Voltage;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SportMode;

/** 设备数据到 SDK 对象的转换 */
public final class DataConverter {

    /** battery voltage range of the coin cell, in volts */
    static final float BATTERY_EMPTY = 2.2f;
    static final float BATTERY_FULL = 3.0f;

    private DataConverter() {
    }

    /** the config item of a sub-code in hex ("01".."06"), null when unknown */
    public static ConfigInfo parseConfigInfo(String hex) {
        // Integer.parseInt throws on null or non-hex text. Code 0 never matches any item.
        int code = Integer.parseInt(hex, 16);
        for (ConfigInfo info : ConfigInfo.values()) {
            if (info.getValue() == code && code != 0) {
                return info;
            }
        }
        return null;
    }

    /** a sports mode notice in hex: command, mode, state, status; null when too short */
    public static SportsModeInfo parseSportsMode(String hex) {
        if (hex == null || hex.length() < 8) {
            return null;
        }
        byte[] data = ByteUtils.hexToBytes(hex);
        SportsModeInfo info = new SportsModeInfo();
        for (SportMode mode : SportMode.values()) {
            // If no SportMode has this value, the mode stays unset. The first byte, the command,
            // isn't read.
            if (mode.getValue() == (data[1] & 0xFF)) {
                info.setSportMode(mode);
            }
        }
        info.setState(data[2] & 0xFF);
        info.setStatus(data[3] & 0xFF);
        return info;
    }

    /**
     * A battery reading: flag, voltage in millivolts (two bytes, most significant first), and,
     * when flag bit value 2 is set, the device's own percentage.
     */
    public static Voltage parseVoltage(byte[] data) {
        int flag = data[0] & 0xFF;
        // Needs at least three bytes. {0x02, 0x0B, 0xB8, 0x50} gives 3000 mV, that is 3.0 V.
        // Because bit value 2 is set, the fourth byte gives 80. Without that bit or a fourth byte
        // the field is -1.
        float volts = (((data[1] & 0xFF) << 8) | (data[2] & 0xFF)) / 1000f;
        int mode = (flag & 2) == 2 && data.length > 3 ? data[3] & 0xFF : -1;
        return new Voltage(flag, volts, mode);
    }

    /** linear between BATTERY_EMPTY and BATTERY_FULL, clamped to 0..100 */
    public static int calculateBatteryPercent(LsDeviceInfo device, float voltage) {
        // 2.6 V gives 0.4 × 100 / 0.8 = 50. 2.0 V would give -25 and clamps to 0, and 3.2 V clamps
        // to 100.
        float percent = (voltage - BATTERY_EMPTY) * 100f / (BATTERY_FULL - BATTERY_EMPTY);
        return Math.max(0, Math.min(100, Math.round(percent)));
    }

    /** done as a percentage of total; 0 when total is 0 */
    public static int calculateProgress(int total, int done) {
        // Integer division truncates, so 3 of 8 gives 37.
        return total <= 0 ? 0 : done * 100 / total;
    }

    /** a firmware file is named MODEL_UPDATE_VERSION.ext; the update model is a decimal number, 0 if absent */
    public static int parseUpdateModel(String fileName) {
        String[] parts = fileName.split("_");
        try {
            // For "M1_12_V2.bin" the second part "12" gives 12. A name with no '_', or a
            // non-number in that place, gives 0.
            return parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** the model part of a firmware file name, null if the name has no '_' */
    public static String parseCheckModel(String fileName) {
        int end = fileName.indexOf('_');
        // "M1_12_V2.bin" gives "M1". A name starting with '_' also gives null, because end must be
        // past 0.
        return end > 0 ? fileName.substring(0, end) : null;
    }

    /**
     * A scale's measurement. Both frames begin in the Weight Measurement layout (0x2A9D): flags
     * (bit 0 pounds), then the weight as two bytes, least significant first, in 0.005 kg or 0.01 lb.
     * A3 frame (A3 and A6 scales): then the impedance in ohms (two bytes, optional).
     * A2 frame (A2 scales): then the UTC time in seconds (four bytes), the impedance at 5 kHz and at
     * 50 kHz in ohms (two bytes each), the user number, status code, status level and status flag
     * (a byte each). Multi-byte values are least significant first.
     */
    public static DeviceMeasure parseMeasureData(CommandType2 type, byte[] data, LsDeviceInfo device) {
        if (data == null || data.length < 3) {
            return null;
        }
        // For {0x00, 0x98, 0x3A}, the raw 0x3A98 is 15000, and 15000 × 0.005 is 75.0 kg. With bit
        // 0 set it is 150.00 lb, which becomes 68.04 kg after the pound factor and the two-decimal
        // rounding below.
        double kg = (data[0] & 0x01) == 0 ? uint(data, 1, 2) * 0.005 : uint(data, 1, 2) * 0.01 * 0.45359237;
        kg = Math.round(kg * 100) / 100.0;
        // The layout is picked by the device's protocol type text alone, and a null device always
        // takes the A3 path.
        if (device != null && ProtocolType.A2.toString().equalsIgnoreCase(device.getProtocolType())) {
            // A2_FRAME_LENGTH is 15: 3 bytes of flags and weight, 4 of time, 2 and 2 of impedance,
            // and 4 single-byte fields. A shorter A2 frame gives null rather than a partial
            // reading.
            if (data.length < A2_FRAME_LENGTH) {
                return null;
            }
            WeightData_A2 a2 = new WeightData_A2();
            a2.setWeight(kg);
            a2.setDate(IntCodec.formatTime(uint(data, 3, 4), "yyyy-MM-dd HH:mm:ss"));
            a2.setResistance5k(uint(data, 7, 2));
            a2.setResistance50k(uint(data, 9, 2));
            a2.setUserNumber(data[11] & 0xFF);
            a2.setStatusCode(data[12] & 0xFF);
            a2.setStatusLevel(data[13] & 0xFF);
            // Only the value 1 counts as true.
            a2.setStatusFlag(data[14] == 1);
            return identify(a2, device);
        }
        WeightData_A3 weight = new WeightData_A3();
        weight.setWeight(kg);
        // Impedance is read only when both of its bytes are present, so a three-byte frame carries
        // the weight alone.
        if (data.length >= 5) {
            weight.setImpedance(uint(data, 3, 2));
        }
        if (device != null) {
            weight.setMacAddress(device.getMacAddress());
        }
        return identify(weight, device);
    }

    /** the length of an A2 frame */
    static final int A2_FRAME_LENGTH = 15;

    private static DeviceMeasure identify(DeviceMeasure measure, LsDeviceInfo device) {
        if (device != null) {
            measure.setDeviceId(device.getDeviceId());
            measure.setBroadcastId(device.getBroadcastId());
        }
        return measure;
    }

    /** an unsigned value of count bytes from offset, least significant first */
    private static long uint(byte[] data, int offset, int count) {
        long value = 0;
        for (int i = count - 1; i >= 0; i--) {
            // The loop walks from the highest byte down, so the lowest byte ends in the lowest
            // eight bits: {0xF4, 0x01} gives 0x01F4 = 500.
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }
}
