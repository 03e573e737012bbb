// Stand-in for the Sinocare uric-acid meter SDK's connection service: connects to the meter over
// GATT, subscribes to its notify characteristic and reports on the main thread. The meter's byte
// protocol is not known; the stand-in reads this frame: byte 0 the event, then its value -
// 01 s: ready for blood (onPureGuestMode), 02 s: measuring (onMakingResult), 03 hi lo: result
// in tenths (onQuitPureGuestMode), 04 c: error code c as two hex digits (onError), 05 s: meter
// switched off (onResetScaleParam).
package com.elvitec.android.aoyahealth.sinocare.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvitec.android.aoyahealth.sinocare.a.BluetoothConnectCallback;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BluetoothConnectService {
    public static final String ACTION_GATT_CONNECTED = "com.sinocare.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.sinocare.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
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
                if (connected) {
                    g.discoverServices();
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                if (notify == null) {
                    return;
                }
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                handler.post(() -> {
                    for (BluetoothConnectCallback callback : callbacks) {
                        callback.onTestConnectSuccess(status);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                byte[] v = characteristic.getValue();
                if (v != null && v.length >= 2) {
                    handler.post(() -> dispatch(v));
                }
            }
        });
    }

    private void dispatch(byte[] v) {
        int value = v[1] & 0xff;
        for (BluetoothConnectCallback callback : callbacks) {
            switch (v[0]) {
                case 1:
                    callback.onPureGuestMode(value);
                    break;
                case 2:
                    callback.onMakingResult(value);
                    break;
                case 3:
                    if (v.length >= 3) {
                        callback.onQuitPureGuestMode((value << 8 | (v[2] & 0xff)) / 10.0);
                    }
                    break;
                case 4:
                    callback.onError(String.format("%02X", value));
                    break;
                case 5:
                    callback.onResetScaleParam(value);
                    break;
                default:
                    break;
            }
        }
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
