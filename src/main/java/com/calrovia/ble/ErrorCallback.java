package com.calrovia.ble;

/**
 * Adapter class for callback operations
 */
public abstract class ErrorCallback extends CallbackAdapter {

    // onInt (an error code) and onString (success) under the names callers use
    public void onError(int code) {
        onInt(code);
    }

    public void onFailure(int code) {
        onInt(code);
    }

    public void onSuccess(String data) {
        onString(data);
    }

}
