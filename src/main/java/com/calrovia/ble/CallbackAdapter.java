package com.calrovia.ble;

/**
 * Adapter class for callback operations
 */
public abstract class CallbackAdapter {

    /**
     * Every method is a no-op, so subclasses override only what they need.
     */
    public void onInt(int code) {
    }

    public void onString(String data) {
    }

    public void onObject(Object result) {
    }
}
