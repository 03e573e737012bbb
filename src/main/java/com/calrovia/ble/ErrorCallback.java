package com.calrovia.ble;

/**
 * Adapter class for callback operations
 */
public abstract class ErrorCallback extends CallbackAdapter {

}
