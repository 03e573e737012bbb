/*
 * Holds a scale's vibration and voice switches. The two switches are fixed at construction, and
 * the device id can be set later. They are turned into a three-byte command payload, which
 * getConfigData returns as hex text.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.util.ByteUtils;

/** 体重秤的振动与语音提示开关 */
public class VibrationVoice {

    private final boolean vibration;
    private final boolean voice;
    /**
     * The device id is not part of toBytes. It is null until setDeviceId is called.
     */
    private String deviceId;

    public VibrationVoice(boolean vibration, boolean voice) {
        this.vibration = vibration;
        this.voice = voice;
    }

    /** the scale the setting is for (its broadcast id) */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** command, vibration on/off, voice on/off */
    public byte[] toBytes() {
        // For example, vibration on and voice off gives the command value cast to a byte, then 1,
        // then 0. The cast keeps only the low eight bits of the command value.
        return new byte[] { (byte) CommandType2.PUSH_VIBRATION_VOICE.getValue(), (byte) (vibration ? 1 : 0),
                (byte) (voice ? 1 : 0) };
    }

    /** toBytes as hex text */
    public String getConfigData() {
        return ByteUtils.toHexString(toBytes());
    }
}
