/*
 * Reads the first two bytes as a little-endian 16-bit mask and reports six of its bits, only
 * through toString.
 */
package com.calrovia.ble.bean;

/** 血压计功能 (Blood Pressure Feature 0x2A49) */
public class FeaturePacket {

    private final int features;

    public FeaturePacket(byte[] data) {
        // Null or fewer than two bytes gives 0, meaning all features are off. For example, bytes
        // 0x21 0x00 give 0x21: body movement and multiple bond.
        this.features = data == null || data.length < 2 ? 0 : (data[0] & 0xFF) | ((data[1] & 0xFF) << 8);
    }

    @Override
    public String toString() {
        return "FeaturePacket [bodyMovement=" + ((features & 0x01) != 0) + ", cuffFit=" + ((features & 0x02) != 0)
                + ", irregularPulse=" + ((features & 0x04) != 0) + ", pulseRateRange=" + ((features & 0x08) != 0)
                + ", measurementPosition=" + ((features & 0x10) != 0) + ", multipleBond=" + ((features & 0x20) != 0) + "]";
    }
}
