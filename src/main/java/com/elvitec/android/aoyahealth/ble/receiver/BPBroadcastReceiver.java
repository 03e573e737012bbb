/*
 * Turns the GATT broadcasts sent by BPBluetoothService into listener calls. onReceive reads the
 * intent's action and, for each of the four service action strings, passes the same context and
 * intent to the matching ConnectionListener method; any other action is only logged.
 */
package com.elvitec.android.aoyahealth.ble.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvitec.android.aoyahealth.ble.service.BPBluetoothService;
import com.elvitec.android.aoyahealth.utils.LogUtils;

public class BPBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor and called without a null check, so it must be non-null before
     * any matching broadcast arrives.
     */
    private ConnectionListener listener;

    public BPBroadcastReceiver(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        LogUtils.log("BPBroadcastReceiver", action);
        if (BPBluetoothService.ACTION_GATT_CONNECTED.equals(action)) {
            listener.onConnected(context, intent);
        } else if (BPBluetoothService.ACTION_GATT_DISCONNECTED.equals(action)) {
            listener.onDisconnected(context, intent);
        } else if (BPBluetoothService.ACTION_GATT_SERVICES_DISCOVERED.equals(action)) {
            listener.onServicesDiscovered(context, intent);
        } else if (BPBluetoothService.ACTION_DATA_AVAILABLE
                .equals(action)) {
            listener.onDataAvailable(context, intent);
        }
    }


    /**
     * Implemented by whoever builds this receiver; for ACTION_DATA_AVAILABLE the payload, if any,
     * is in the intent's BPBluetoothService.EXTRA_DATA extra as space-separated hex text.
     */
    public interface ConnectionListener {
        void onConnected(Context context, Intent intent);

        void onDisconnected(Context context, Intent intent);

        void onServicesDiscovered(Context context, Intent intent);

        void onDataAvailable(Context context, Intent intent);
    }
}
