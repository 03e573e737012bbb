/*
 * Holds a DeviceSettingSender but overrides no CallbackAdapter hook, so every event is ignored.
 */
package com.calrovia.ble;

class SessionCallback extends CallbackAdapter {

    SessionCallback(DeviceSettingSender owner) {
        super();
        this.owner = owner;
    }

    private final DeviceSettingSender owner;
}
