/*
 * Runs one process-wide GATT fault monitor on its own HandlerThread and keeps a ConnectionTracker
 * per device address. onConnectionGatt opens a tracker's event on the caller's thread.
 * onGattStatusChanged packs the status into a map and posts it, so analysis runs on the handler
 * thread through handleGattStatus. When a tracker reports, ExceptionEventForwarder calls
 * postError, which posts a BleEventRecord that the thread hands to protocolHandler.onSample.
 * Nothing is posted until setProtocolHandler sets a non-null handler, and after quit the posting
 * methods return early.
 */
package com.calrovia.ble.core.exception;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.calrovia.ble.DataCallback;
import com.calrovia.ble.core.exception.model.ExceptionType;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bean.BleEventRecord;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;
import com.calrovia.ble.util.AddressUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

@SuppressLint("NewApi")
public final class GattExceptionHandler extends BleLogger {
    private Handler handler;
    /**
     * Package-visible so ExceptionEventHandler can check it and call onSample; null disables the
     * monitor.
     */
    DataCallback protocolHandler = null;
    private HandlerThread thread;
    private Map deviceSessions;
    private static GattExceptionHandler instance = null;

    private ExceptionListener actionListener = new ExceptionEventForwarder(this);

    /**
     * Mirrors whether protocolHandler is non-null and is set only by setProtocolHandler.
     */
    boolean connected = false;

    private GattExceptionHandler() {

        thread = new HandlerThread("BluetoothExceptionHandler");
        // The thread is started before getLooper is called, so the looper exists; priority 10 is
        // the highest Java thread priority.
        thread.start();
        handler = new ExceptionEventHandler(this, thread.getLooper());
        thread.setPriority(10);
        // A concurrent map, because trackers are looked up from the caller's thread in
        // onConnectionGatt and from the handler thread in handleGattStatus; nothing in this class
        // removes an entry.
        deviceSessions = new ConcurrentSkipListMap();
    }

    /**
     * instance
     */
    public static synchronized GattExceptionHandler getInstance() {

        if (instance == null) {
            instance = new GattExceptionHandler();
        }

        return instance;
    }


    /**
     * The device and protocol from the first call for an address stay with its tracker, and later
     * calls reuse the tracker and ignore their arguments; an empty address gives null.
     */
    private ConnectionTracker getOrCreateDevice(final String mac, final BleCommand protocolHandler,
                                        final LsDeviceInfo device) {
        if (TextUtils.isEmpty(mac) || deviceSessions == null) {
            return null;
        }

        final String dac = AddressUtils.formatAddress(mac);
        ConnectionTracker session = (ConnectionTracker)deviceSessions
                .get(dac);
        if (session == null) {
            session = new ConnectionTracker(device, protocolHandler, actionListener);
            deviceSessions.put(dac, session);
        }

        return session;
    }

    @SuppressLint("NewApi")
    void handleGattStatus(final Map headers) {
        if (null == headers) {
            return;
        }
        try {
            // These keys must match the ones onGattStatusChanged writes; a missing status entry
            // fails when unboxed and lands in the catch below.
            BluetoothGatt gatt = (BluetoothGatt) headers.get("Bluetooth Gatt");
            if (gatt == null || gatt.getDevice() == null || gatt.getDevice().getAddress() == null) {
                log(formatLogMessage(null, "failed to handle gatt status change,is null ? gatt=" + gatt, LogMessageType.Warning_Message, null, true));
                return;
            }
            final String mac = AddressUtils.formatAddress(gatt.getDevice().getAddress());
            final int gattStatus = (Integer) headers.get("Gatt Status");
            final int connectStatus = (Integer) headers.get("Connect Status");

            BleCommand protocolHandler = (BleCommand) headers.get("Protocol Handler");

            // If no tracker exists yet, one is made with the protocol's device info, but it has no
            // open event, so this status is ignored.
            ConnectionTracker session = getOrCreateDevice(mac, protocolHandler, protocolHandler.getDeviceInfo());
            if (session == null) {
                return;
            }
            session.onGattStateChanged(gatt, gattStatus, connectStatus);
        } catch (Exception e) {
            log(createLogMessage(null, "failed to analyze status change event,has exception..." + e.toString(),
                    LogMessageType.Program_Exception, null, false));
            e.printStackTrace();
        }

    }

    private boolean isActive() {

        return connected && protocolHandler != null && handler != null;
    }


    public void onGattStatusChanged(BluetoothGatt gatt, int gattStatus, int state, final BleCommand protocolHandler) {

        // Only DeviceSyncSession protocols are monitored; others return without posting.
        if (!isActive() || null == gatt || null == protocolHandler || handler == null  || !(protocolHandler instanceof DeviceSyncSession) ) {
            return;
        }
        Map headers = new HashMap();
        headers.put("Bluetooth Gatt", gatt);
        headers.put("Gatt Status", gattStatus);
        headers.put("Connect Status", state);
        headers.put("Protocol Handler", protocolHandler);
        Message msg = handler.obtainMessage();
        msg.obj = headers;
        // arg1 2 routes the map to handleGattStatus on the handler thread.
        msg.arg1 = 2;
        handler.sendMessage(msg);

    }

    /**
     * post an error
     */
    public void postError(ExceptionType exceptionType, LsDeviceInfo device) {

        // A null device still posts, with null address and name in the record; arg1 1 makes the
        // handler pass the record to onSample.
        if (!isActive() || null == exceptionType) {
            return;
        }
        String mac;
        String device_name;
        mac = null;
        device_name = null;
        if (device != null) {
            mac = device.getMacAddress();
            device_name = device.getDeviceName();
        }
        BleEventRecord record = new BleEventRecord(exceptionType.getCode(), mac,
                device_name);

        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        msg.obj = record;
        handler.sendMessage(msg);
    }
    /**
     * post an error
     */
    public void postProtocolError(ExceptionType exceptionType, LsDeviceInfo device, BleCommand protocolHandler) {

        // Builds the same record as postError, but only for a DeviceSyncSession protocol with a
        // known device.
        if (!isActive() || null == exceptionType || device == null || protocolHandler == null ||!
                (protocolHandler instanceof DeviceSyncSession)) {
            return;
        }
        String mac;
        String device_name;
        mac = null;
        device_name = null;
        if (device != null) {
            mac = device.getMacAddress();
            device_name = device.getDeviceName();
        }
        BleEventRecord record = new BleEventRecord(exceptionType.getCode(), mac,
                device_name);

        Message msg = handler.obtainMessage();
        msg.arg1 = 1;
        msg.obj = record;
        handler.sendMessage(msg);
    }

    /**
     * Runs on the calling thread rather than through the handler, and must come before
     * onGattStatusChanged for a connection, because a tracker without an open event ignores status
     * changes.
     */
    public void onConnectionGatt(LsDeviceInfo device, BluetoothGatt gatt, final BleCommand protocolHandler) {

        if (!isActive() || null == device || null == protocolHandler || !
                (protocolHandler instanceof DeviceSyncSession)) {
            return;
        }


        ConnectionTracker session = getOrCreateDevice(device.getAddress(), protocolHandler, device);
        if (session == null) {
            return;
        }
        session.onGattConnected(gatt);

    }


    /**
     * set protocol handler
     */
    public void setProtocolHandler(DataCallback protocolHandler) {

        this.protocolHandler = protocolHandler;
        // Passing null turns the monitor off; messages already queued are then dropped when
        // handled.
        connected = protocolHandler == null ? false : true;

    }

    /**
     * quit
     */
    @SuppressLint("NewApi")
    public void quit() {
        try{

            if (thread != null) {
                // quitSafely lets already-due messages run first. The singleton stays in place, so
                // getInstance afterwards returns this instance with no thread, and nothing here
                // starts a new one.
                thread.quitSafely();
                thread = null;
                handler = null;

            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }


    }


}
