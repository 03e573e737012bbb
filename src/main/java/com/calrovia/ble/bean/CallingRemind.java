/*
 * Mutable settings for one call or message alert: which kind, whether it is on, how many rings,
 * and how the vibration runs. Every field starts at zero, false or null until its setter is
 * called.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.VibrationMode;

/** 来电/消息提醒: type 为 NotificationType 的值 */
public class CallingRemind {
    private int type;
    /**
     * Has a setter but no getter, so the enabled flag can be written here but never read back
     * through this class.
     */
    private boolean enabled;
    private int ringCount;
    /**
     * Null until setVibrationMode is called, and getVibrationMode returns null until then.
     */
    private VibrationMode vibrationMode;
    private int vibrateDuration;
    private int vibrateInterval;
    private int vibrateRepeat;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getRingCount() {
        return ringCount;
    }

    public void setRingCount(int ringCount) {
        this.ringCount = ringCount;
    }

    public VibrationMode getVibrationMode() {
        return vibrationMode;
    }

    public void setVibrationMode(VibrationMode vibrationMode) {
        this.vibrationMode = vibrationMode;
    }

    public int getVibrateDuration() {
        return vibrateDuration;
    }

    public void setVibrateDuration(int vibrateDuration) {
        this.vibrateDuration = vibrateDuration;
    }

    public int getVibrateInterval() {
        return vibrateInterval;
    }

    public void setVibrateInterval(int vibrateInterval) {
        this.vibrateInterval = vibrateInterval;
    }

    public int getVibrateRepeat() {
        return vibrateRepeat;
    }

    public void setVibrateRepeat(int vibrateRepeat) {
        this.vibrateRepeat = vibrateRepeat;
    }
}
