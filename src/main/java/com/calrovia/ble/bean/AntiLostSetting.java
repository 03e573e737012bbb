/*
 * Immutable anti-lost switch with a distance value, both fixed at construction.
 */
package com.calrovia.ble.bean;

/** 防丢设置 */
public class AntiLostSetting {
    private boolean enabled;
    private int distance;

    public AntiLostSetting(boolean enabled, int distance) {
        this.enabled = enabled;
        this.distance = distance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getDistance() {
        return distance;
    }
}
