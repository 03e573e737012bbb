/*
 * Tracks one device's GATT connections and turns the way each one ends into an ExceptionType for a
 * listener. onGattConnected opens an event for an attempt. onGattStateChanged either stamps when
 * the link came up or, on a drop, grades it by how long it lasted and hands a copy to
 * analyzeEvent. analyzeEvent reports most endings at once but queues instant disconnects and
 * judges a run of them before reporting. onGattStateChanged does nothing until onGattConnected has
 * opened an event.
 */
package com.calrovia.ble.core.exception;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;

import com.calrovia.ble.core.exception.model.ConnectionState;
import com.calrovia.ble.core.exception.model.ExceptionType;
import com.calrovia.ble.core.exception.model.GattEvent;
import com.calrovia.ble.core.exception.model.GattEventQueue;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.DisconnectPeriod;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.scan.ConnectionRegistry;

public class ConnectionTracker extends BleLogger
{

    /**
     * on gatt connected
     */
    public void onGattConnected(BluetoothGatt gatt)
    {
        // Each call replaces the previous event; a connected time of 0 marks that the link has not
        // come up yet, which onGattStateChanged later reads to tell a failed attempt from a
        // dropped link.
        long time = System.currentTimeMillis();
        currentEvent = new GattEvent(address);
        currentEvent.setStartTime(time);
        currentEvent.setState(ConnectionState.UNKNOWN);
        currentEvent.setConnectedTime(0L);
        currentEvent.setGatt(gatt);
    }

    /**
     * notify change
     */
    public void onGattStateChanged(BluetoothGatt gatt, int gattStatus, int state)
    {
        // Ignored when the protocol is not a DeviceSyncSession or no onGattConnected has opened an
        // event.
        if (!isProtocolSupported() || currentEvent == null)
        {
            return;
        }
        // check state
        if (gattStatus == 0 && BluetoothProfile.STATE_CONNECTED == state)
        {
            // A nonzero connected time makes a later drop be graded by duration instead of being
            // called a failed connect.
            currentEvent.setConnectedTime(System.currentTimeMillis());
            currentEvent.setState(ConnectionState.UNKNOWN);
        }
        else
        {
            // disconnected
            final DisconnectPeriod p = AddressUtils.getPeriod(currentEvent
                    .getStartTime(), System.currentTimeMillis());
            // GATT_FAILURE goes straight to CONNECTION_ERROR and leaves the event's disconnect
            // time and period unset.
            if (BluetoothGatt.GATT_FAILURE == gattStatus)
            {
                currentEvent.setState(ConnectionState.CONNECTION_ERROR);
            }
            else
            {

                currentEvent.setDisconnectTime(System.currentTimeMillis());
                currentEvent.setPeriod(p);

                // Still 0 means STATE_CONNECTED never arrived after onGattConnected, so the
                // attempt itself failed.
                if (currentEvent.getConnectedTime() == 0)
                {
                    // connect failed
                    currentEvent
                            .setState(ConnectionState.CONNECT_FAILURE);
                }
                // connected
                else
                {
                    // The period measured from the attempt's start picks the state: PERIOD_MAX
                    // counts as a normal session, PERIOD_600 as a short disconnect, and any other
                    // period as an instant disconnect.
                    if (DisconnectPeriod.PERIOD_MAX == p)
                    {
                        // in connect state, will disconnected
                        currentEvent
                                .setState(ConnectionState.CONNECTION_SUCCESS);

                    }
                    else if (DisconnectPeriod.PERIOD_600 == p)
                    {
                        currentEvent
                                .setState(ConnectionState.SHORT_DISCONNECT);
                    }
                    else
                    {
                        currentEvent
                                .setState(ConnectionState.INSTANT_DISCONNECT);
                    }
                }
            }
            // copy again
            final GattEvent newEvent = new GattEvent(address);
            // The copy carries the state, period, start time and disconnect time but no gatt or
            // connected time; it is what gets queued and passed to the listener.
            newEvent.setState(currentEvent.getState());
            newEvent.setPeriod(p);
            newEvent.setDisconnectTime(System.currentTimeMillis());
            newEvent.setStartTime(currentEvent.getStartTime());
            analyzeEvent(newEvent);

        }

    }

    /**
     * analyze gatt event
     */
    private void analyzeEvent(final GattEvent e)
    {
        if (e == null)
        {
            return;
        }
        try
        {
            // A normal or short session is reported as ABNORMAL_DISCONNECTED and clears any queued
            // instant drops.
            if (ConnectionState.CONNECTION_SUCCESS == e.getState()
                    || ConnectionState.SHORT_DISCONNECT == e.getState())
            {
                pendingEvents = new GattEventQueue();
                notifyListener(ExceptionType.ABNORMAL_DISCONNECTED, e);
                return;
            }

            if (ConnectionState.CONNECT_FAILURE == e.getState())
            {
                // A failed connect also clears the queue; the type depends on whether
                // ConnectionRegistry holds a scan result for this address.
                pendingEvents = new GattEventQueue();
                // has scan result
                if (ConnectionRegistry.getInstance()
                        .getScanResult(address) != null)
                {
                    notifyListener(ExceptionType.CONNECT_FAILURE_WITH_SCAN_RESULT, e);
                }
                else
                {
                    // no scan data
                    notifyListener(ExceptionType.CONNECT_FAILURE_WITHOUT_SCAN_RESULT, e);
                }

                return;
            }

            if (ConnectionState.CONNECTION_ERROR == e.getState())
            {
                // gatt resource block
                notifyListener(ExceptionType.GATT_RESOURCE_BLOCKING, e);
                return;
            }

            // Only instant disconnects get this far. The first three are stored silently, and the
            // fourth and later ones compare the span of the queue.
            if (pendingEvents.size() < 3)
            {
                pendingEvents.add(e);
                return;
            }

            // The span runs from the start time of the event at index 0 to the disconnect time of
            // the event peek returns.
            GattEvent e1 = pendingEvents.get(0);
            GattEvent e2 = pendingEvents.peek();

            DisconnectPeriod p = AddressUtils.getPeriod(
                    e1.getStartTime(), e2.getDisconnectTime());

            // Any span other than PERIOD_MAX is reported as FREQUENTLY_DISCONNECTED, and the queue
            // starts over.
            if (DisconnectPeriod.PERIOD_MAX != p)
            {
                pendingEvents = new GattEventQueue();
                // frequently disconnected.
                notifyListener(ExceptionType.FREQUENTLY_DISCONNECTED, e);
                return;
            }
            if (p == null || p == DisconnectPeriod.UNKNOWN)
            {
                pendingEvents.add(e);
                return;
            }
            // A span of PERIOD_MAX restarts the queue and reports ABNORMAL_DISCONNECTED for the
            // latest drop.
            pendingEvents = new GattEventQueue();
            // abnormally disconnected.
            notifyListener(ExceptionType.ABNORMAL_DISCONNECTED, e);
        } catch (Exception exception)
        {
            // Failures are printed and logged as a warning, so the state change that led here is
            // not interrupted.
            exception.printStackTrace();
            log(createLogMessage(null, (new StringBuilder())
                    .append("failed to analyze gatt action,exception=").append(exception.toString())
                    .toString(), LogMessageType.Warning_Message, null, true));
        }
    }

    private void notifyListener(ExceptionType exceptionType, GattEvent gattEvent)
    {
        // ABNORMAL_DISCONNECTED is held back unless the protocol is enabled and Bluetooth is on;
        // every other type reaches the listener whenever one is set.
        if (listener != null
                && (ExceptionType.ABNORMAL_DISCONNECTED != exceptionType || protocol
                .isEnabled() && BluetoothManager2.getInstance().isBluetoothEnabled()))
        {
            listener.onEvent(exceptionType, gattEvent, device);
        }
    }

    /**
     * is protocol valid
     */
    private boolean isProtocolSupported()
    {
        if (protocol == null || !(protocol instanceof DeviceSyncSession))
        {
            log(createLogMessage(null,
                    (new StringBuilder()).append("failed to callback exception event,unsupported=")
                            .append(protocol).toString(), LogMessageType.Warning_Message,
                    null, true));
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Null until onGattConnected, then overwritten by each later connect.
     */
    private GattEvent currentEvent;
    private ExceptionListener listener;
    private String address;
    /**
     * Queued instant-disconnect events; replaced with a new queue rather than emptied.
     */
    private GattEventQueue pendingEvents;
    private LsDeviceInfo device;
    private BleCommand protocol;

    public ConnectionTracker(LsDeviceInfo device, BleCommand protocol, ExceptionListener listener)
    {
        this.protocol = protocol;
        this.device = device;
        this.listener = listener;
        currentEvent = null;
        pendingEvents = new GattEventQueue();

        if (device != null)
        {
            address = device.getAddress();
        }
    }


}
