/*
 * Immutable pair of a sport mode and whether its automatic recognition is on.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.SportMode;

/** 运动自动识别开关 */
public class AutoRecognitionItem {
    private SportMode type;
    private boolean enabled;

    public AutoRecognitionItem(SportMode type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public SportMode getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
