/*
 * Routes the four GATT broadcasts from BluetoothService to a ReceiverListener by action, and
 * ignores any other action. The owner must register it with a filter covering those actions, or
 * nothing arrives.
 */
package com.elvitec.android.aoyahealth.ryfit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvitec.android.aoyahealth.ryfit.service.BluetoothService;

/**
 * 把 BluetoothService 的四种广播分给 ReceiverListener
 */
public class RyfitBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and called for every matching broadcast, so it must be non-null.
     */
    private ReceiverListener listener;

    public RyfitBroadcastReceiver(ReceiverListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (BluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            listener.onGattConnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            listener.onGattDisconnected(context, intent);
        } else if (BluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            listener.onServicesDiscovered(context, intent);
        } else if (BluetoothService.ACTION_DATA_AVAILABLE.equals(action)) {
            // Data broadcasts carry the hex text under BluetoothService.EXTRA_DATA, or no extra at
            // all when the notification was empty.
            listener.onDataAvailable(context, intent);
        }
    }

    /**
     * One method per action; each receives the raw context and intent.
     */
    public interface ReceiverListener {
        void onGattConnected(Context context, Intent intent);

        void onGattDisconnected(Context context, Intent intent);

        void onServicesDiscovered(Context context, Intent intent);

        void onDataAvailable(Context context, Intent intent);
    }
}
