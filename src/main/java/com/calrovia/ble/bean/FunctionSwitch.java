/*
 * Read-only pairing of a function switch type with its on or off state, both fixed at
 * construction.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.CommandType3;

/** 功能开关 */
public class FunctionSwitch {
    private CommandType3 type;
    private boolean enabled;

    public FunctionSwitch(CommandType3 type, boolean enabled) {
        this.type = type;
        this.enabled = enabled;
    }

    public CommandType3 getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
