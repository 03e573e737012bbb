/*
 * Scans for the oximeter, connects to the first result and turns on measurement notifications.
 * Each step is announced with a broadcast that receivers pick up through makeIntentFilter. State
 * moves from scanDevice to the scan callback, then the GATT callback, then BleGattManager. The
 * link is held in a static field, so there is one connection across instances.
 */
package com.elvitec.android.aoyahealth.healforse.service;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * 血氧仪扫描与连接：扫描广播标准血氧服务（0x1822）的设备，连上第一个，打开连续测量（0x2A5F）通知，
 * 各步骤以广播告知界面；通知字节交给 BleGattManager。
 */
public class BleScanner {
    public static final UUID SERVICE_UUID = UUID.fromString("00001822-0000-1000-8000-00805f9b34fb");
    public static final UUID MEASUREMENT_UUID = UUID.fromString("00002a5f-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_SPO2_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE";
    public static final String ACTION_NOTIFICATION_SUCCESS = "com.example.bluetooth.le.notification.success";
    /**
     * Plain strings with no package prefix, unlike the GATT actions above.
     */
    public static final String ACTION_FIND_DEVICE = "find_device";
    public static final String ACTION_SEARCH_TIMEOUT = "search_timeout";
    public static final String ACTION_START_SCAN = "start_scan";
    /**
     * Scan window in milliseconds: 10 seconds before ACTION_SEARCH_TIMEOUT is sent.
     */
    private static final long SCAN_PERIOD = 10000;
    /**
     * Static, so every instance shares one link. The disconnect callback clears it, and
     * closeService clears it as well.
     */
    public static BluetoothGatt gatt;
    /**
     * Written by the BleGattManager constructor and close; read on each notification.
     */
    static BleGattManager gattManager;
    private final Context context;
    private final BluetoothAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Touched only on the main thread; the scan callback uses it so only the first found device
     * starts a connection.
     */
    private boolean scanning;

    public BleScanner(Context context, BluetoothAdapter adapter) {
        this.context = context.getApplicationContext();
        this.adapter = adapter;
    }

    /**
     * Receivers register with this to get every action the scanner broadcasts.
     */
    public static IntentFilter makeIntentFilter() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_GATT_CONNECTED, ACTION_GATT_DISCONNECTED, ACTION_GATT_SERVICES_DISCOVERED,
                ACTION_DATA_AVAILABLE, ACTION_SPO2_DATA_AVAILABLE, ACTION_NOTIFICATION_SUCCESS, ACTION_FIND_DEVICE,
                ACTION_SEARCH_TIMEOUT, ACTION_START_SCAN}) {
            filter.addAction(action);
        }
        return filter;
    }

    @SuppressLint("NewApi")
    public void scanDevice(boolean enable) {
        // Cancelling first means a repeated enable restarts the 10-second window instead of
        // stacking timeouts.
        handler.removeCallbacks(timeoutTask);
        if (enable) {
            scanning = true;
            // Only devices advertising the oximeter service are reported.
            adapter.startLeScan(new UUID[]{SERVICE_UUID}, scanCallback);
            handler.postDelayed(timeoutTask, SCAN_PERIOD);
            broadcast(ACTION_START_SCAN);
        } else if (scanning) {
            scanning = false;
            adapter.stopLeScan(scanCallback);
        }
    }

    /** 测量结束：停止扫描并断开，断开后广播 ACTION_GATT_DISCONNECTED */
    public void stop() {
        scanDevice(false);
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    /** 断开并释放连接 */
    public void closeService(Context context) {
        scanDevice(false);
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Runs only if no device turned up within the window, because finding one calls
            // scanDevice(false), which cancels this task.
            scanDevice(false);
            broadcast(ACTION_SEARCH_TIMEOUT);
        }
    };

    private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Moved to the main thread. The scanning check lets only the first result connect, and
            // later results already posted are ignored.
            handler.post(() -> {
                if (scanning) {
                    scanDevice(false);
                    broadcast(ACTION_FIND_DEVICE);
                    // Any earlier link is closed before the shared field is replaced, so no old
                    // connection is left open.
                    if (gatt != null) {
                        gatt.close();
                    }
                    gatt = device.connectGatt(context, false, gattCallback);
                }
            });
        }
    };

    private void broadcast(String action) {
        context.sendBroadcast(new Intent(action));
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Any other outcome, including a failed status while connected, closes this link and
            // reports a disconnect.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                g.discoverServices();
            } else {
                g.close();
                // Cleared only if this is still the current link, so a late callback from an old
                // connection cannot wipe a newer one.
                if (gatt == g) {
                    gatt = null;
                }
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // Broadcast whatever the status and before checking the characteristic, so it does not
            // mean notifications will follow.
            broadcast(ACTION_GATT_SERVICES_DISCOVERED);
            BluetoothGattService service = g.getService(SERVICE_UUID);
            BluetoothGattCharacteristic measurement = service == null ? null : service.getCharacteristic(MEASUREMENT_UUID);
            if (measurement == null) {
                return;
            }
            // Notifications need both the local switch and the config descriptor write; success is
            // reported in onDescriptorWrite.
            g.setCharacteristicNotification(measurement, true);
            BluetoothGattDescriptor descriptor = measurement.getDescriptor(CLIENT_CONFIG_UUID);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            g.writeDescriptor(descriptor);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // A failed descriptor write sends nothing, so the screen simply never gets
            // ACTION_NOTIFICATION_SUCCESS.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcast(ACTION_NOTIFICATION_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The broadcast carries no bytes; the data goes only to the registered BleGattManager.
            broadcast(ACTION_DATA_AVAILABLE);
            // Read once into a local so a concurrent close cannot null it between the check and
            // the call.
            BleGattManager manager = gattManager;
            if (manager != null) {
                manager.onNotify(characteristic.getValue());
            }
        }
    };
}
