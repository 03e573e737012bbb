// Stand-in for the Sinocare uric-acid meter SDK's connection service: connects to the meter over
// GATT and reports connect and disconnect on the main thread. The meter's byte protocol is not
// known, so no readings are decoded.
package com.elvitec.android.aoyahealth.sinocare.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvitec.android.aoyahealth.sinocare.a.BluetoothConnectCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothConnectService {
    public static final String ACTION_GATT_CONNECTED = "com.sinocare.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.sinocare.bluetooth.le.ACTION_GATT_DISCONNECTED";
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothConnectCallback> callbacks = new CopyOnWriteArrayList<>();
    private BluetoothGatt gatt;

    public BluetoothConnectService(Context context) {
        this.context = context;
    }

    public void registerCallback(BluetoothConnectCallback callback) {
        callbacks.add(callback);
    }

    public void unregisterCallback(BluetoothConnectCallback callback) {
        callbacks.remove(callback);
    }

    public void connect(BluetoothDevice device) {
        close();
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                boolean connected = newState == BluetoothProfile.STATE_CONNECTED;
                Intent intent = new Intent(connected ? ACTION_GATT_CONNECTED : ACTION_GATT_DISCONNECTED);
                handler.post(() -> {
                    for (BluetoothConnectCallback callback : callbacks) {
                        if (connected) {
                            callback.onConnectSuccess(context, intent);
                        } else {
                            callback.onDisconnected(context, intent);
                        }
                    }
                });
            }
        });
    }

    public void disconnect() {
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }
}
