package com.calrovia.ble;

/**
 * Adapter class for callback operations
 */
public abstract class StatusCallback extends CallbackAdapter {

}
