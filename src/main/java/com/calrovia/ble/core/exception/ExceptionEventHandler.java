/*
 * Runs on the GattExceptionHandler thread's looper and dispatches the two message kinds that class
 * posts: arg1 1 carries a BleEventRecord for onSample, and arg1 2 carries a status map for
 * handleGattStatus.
 */
package com.calrovia.ble.core.exception;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.bean.BleEventRecord;

import java.util.Map;

class ExceptionEventHandler extends Handler
{

    final GattExceptionHandler owner;

    public ExceptionEventHandler(GattExceptionHandler gattExceptionHandler, Looper looper)
    {
        super(looper);
        owner = gattExceptionHandler;
    }

    public void handleMessage(Message msg)
    {
        if (msg == null || null == msg.obj)
            return;
        // Checked when the message is handled, so messages queued before the protocol handler was
        // cleared are dropped.
        if (!owner.connected || owner.protocolHandler == null)
            return;
        try
        {
            if (1 == msg.arg1 && (msg.obj instanceof BleEventRecord))
            {
                BleEventRecord record = (BleEventRecord) msg.obj;
                owner.protocolHandler.onSample(record);
                return;
            }
            if (2 == msg.arg1)
                owner.handleGattStatus((Map) msg.obj);
        } catch (Exception e)
        {
            // Failures are logged with the message kind and object instead of reaching the looper.
            owner.log(
                    owner.createLogMessage(
                            null,
                            (new StringBuilder()).append("failed to handle error record,typ =")
                                    .append(msg.arg1).append("; obj=").append(msg.obj).toString(),
                            LogMessageType.Program_Exception, null, true));
            e.printStackTrace();
        }
    }

}
