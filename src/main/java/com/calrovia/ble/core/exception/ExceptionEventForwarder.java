/*
 * Adapts ExceptionListener callbacks from ConnectionTracker into GattExceptionHandler.postError,
 * passing only the exception type and device and dropping the GattEvent.
 */
package com.calrovia.ble.core.exception;

import com.calrovia.ble.core.exception.model.ExceptionType;
import com.calrovia.ble.core.exception.model.GattEvent;
import com.calrovia.ble.bean.LsDeviceInfo;

class ExceptionEventForwarder implements ExceptionListener
{
    final GattExceptionHandler owner;

    ExceptionEventForwarder(GattExceptionHandler gattExceptionHandler)
    {
        owner = gattExceptionHandler;
    }

    public void onEvent(ExceptionType exceptionType, GattEvent gattEvent, LsDeviceInfo deviceInfo)
    {
        owner.postError(exceptionType, deviceInfo);
    }
}
