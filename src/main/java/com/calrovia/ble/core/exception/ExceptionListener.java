package com.calrovia.ble.core.exception;

import com.calrovia.ble.core.exception.model.ExceptionType;
import com.calrovia.ble.core.exception.model.GattEvent;
import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Receives classified connection problems from ConnectionTracker. device is the tracker's device
 * and may be null.
 */
public interface ExceptionListener
{
    /**
     * on record
     * @param exceptionType
     * @param gattEvent
     * @param device
     */
    void onEvent(ExceptionType exceptionType, GattEvent gattEvent, LsDeviceInfo device);
}
