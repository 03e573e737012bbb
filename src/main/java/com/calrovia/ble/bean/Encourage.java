/*
 * Read-only encouragement goal: an on flag, the goal type and a float target value, all fixed at
 * construction with no range checks.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.EncourageType;

/** 鼓励目标 */
public class Encourage {
    private boolean enabled;
    private EncourageType type;
    private float value;

    public Encourage(boolean enabled, EncourageType type, float value) {
        this.enabled = enabled;
        this.type = type;
        this.value = value;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public EncourageType getType() {
        return type;
    }

    public float getValue() {
        return value;
    }
}
