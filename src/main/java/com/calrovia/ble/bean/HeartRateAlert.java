/*
 * Read-only alert setting: an on flag plus a lower and an upper rate, fixed at construction;
 * nothing checks that minRate is below maxRate.
 */
package com.calrovia.ble.bean;

/** 心率告警 */
public class HeartRateAlert {
    private boolean enabled;
    private int minRate;
    private int maxRate;

    public HeartRateAlert(boolean enabled, int minRate, int maxRate) {
        this.enabled = enabled;
        this.minRate = minRate;
        this.maxRate = maxRate;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getMinRate() {
        return minRate;
    }

    public int getMaxRate() {
        return maxRate;
    }
}
