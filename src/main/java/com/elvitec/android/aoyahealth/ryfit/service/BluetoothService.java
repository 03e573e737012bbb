/*
 * Bound service wrapping one GATT connection to the scale. Clients bind, call initialize, then
 * connect with an address; the callback broadcasts connected, discovers services, enables FFF1
 * notifications and keeps FFF2 as the write target before broadcasting services discovered. Each
 * notification is broadcast as ACTION_DATA_AVAILABLE, with the bytes as spaced uppercase hex.
 * bluetoothGatt and writeCharacteristic are the shared state, which close clears on disconnect, on
 * unbind and before each connect.
 */
package com.elvitec.android.aoyahealth.ryfit.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.elvitec.android.aoyahealth.ble.service.BPBluetoothService;
import com.elvitec.android.aoyahealth.fitband.service.FitbandGattAttributes;

import java.util.UUID;

/**
 * 体脂秤的 GATT 服务（与 BPBluetoothService 同一框架）：连接后自行发现服务，打开 FFF1 通知，
 * 通知以 "%02X " 十六进制文字广播，命令写到 FFF2。
 */
public class BluetoothService extends Service {
    /**
     * Sent with Context.sendBroadcast rather than LocalBroadcastManager; RyfitBroadcastReceiver
     * dispatches on these exact strings.
     */
    public final static String ACTION_GATT_CONNECTED = "com.chronocloud.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.chronocloud.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.chronocloud.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_DATA_AVAILABLE = "com.chronocloud.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE";
    /**
     * Key for the hex text. For example, bytes 0x0A 0xFF become "0A FF " with a trailing space.
     */
    public final static String EXTRA_DATA = "com.chronocloud.ryfibluetoothlibrary.le.EXTRA_DATA";
    /**
     * 16-bit UUIDs written out in full on the Bluetooth base UUID.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID CHARACTERISTIC_WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    private final static String TAG = BluetoothService.class.getSimpleName();
    private final IBinder binder = new LocalBinder();
    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    /**
     * Set only after discovery finds FFF2 inside FFF0. While it is null, write refuses every
     * command.
     */
    private BluetoothGattCharacteristic writeCharacteristic;

    @SuppressLint("NewApi")
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any non-success status is treated as a drop, even if newState reports connected.
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                sendBroadcast(new Intent(ACTION_GATT_CONNECTED));
                // Connected is broadcast before discovery starts, so listeners always see it ahead
                // of the services-discovered broadcast.
                gatt.discoverServices();
            } else {
                // Closing first releases the GATT handle and clears writeCharacteristic before
                // listeners hear of the disconnect, so their follow-up writes fail cleanly.
                close();
                sendBroadcast(new Intent(ACTION_GATT_DISCONNECTED));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            // After a failed discovery or a missing FFF0 service nothing is broadcast and
            // writeCharacteristic stays null, so every command keeps returning false.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                return;
            }
            BluetoothGattCharacteristic notify = service.getCharacteristic(CHARACTERISTIC_NOTIFY_UUID);
            if (notify != null) {
                // Enabling notification locally only routes changes to this callback. Writing the
                // client configuration descriptor is what asks the device to start sending them.
                gatt.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(UUID.fromString(FitbandGattAttributes.CLIENT_CHARACTERISTIC_CONFIG));
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            // Looked up even when FFF1 was missing, and null if the service has no FFF2.
            writeCharacteristic = service.getCharacteristic(CHARACTERISTIC_WRITE_UUID);
            sendBroadcast(new Intent(ACTION_GATT_SERVICES_DISCOVERED));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            byte[] data = characteristic.getValue();
            // A null or empty value still produces a broadcast, just without EXTRA_DATA.
            if (data != null && data.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : data) {
                    sb.append(String.format("%02X ", b));
                }
                intent.putExtra(EXTRA_DATA, sb.toString());
            }
            sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Android calls onUnbind once all clients have unbound, so the connection ends with the
        // last client.
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing BluetoothManager is treated the same as a missing adapter.
        bluetoothAdapter = manager == null ? null : manager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
        }
        return bluetoothAdapter != null;
    }

    @SuppressLint("NewApi")
    public boolean connect(String address) {
        if (bluetoothAdapter == null || address == null) {
            return false;
        }
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        // Any earlier GATT is closed before a new one is opened, so at most one connection is held
        // at a time.
        close();
        // With autoConnect false this is a direct attempt. The outcome arrives in
        // onConnectionStateChange; a non-null return only means the attempt started.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        return bluetoothGatt != null;
    }

    public void disconnect() {
        if (bluetoothGatt != null) {
            // Keeps the handle open; close runs when the callback reports the state change.
            bluetoothGatt.disconnect();
        }
    }

    public void close() {
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
        writeCharacteristic = null;
    }

    /** 写入大写十六进制命令，如 "FAF8..." */
    public boolean sendCommand(String hex) {
        // The hex string is converted by BPBluetoothService.hexToBytes and written as a single
        // characteristic value.
        return write(BPBluetoothService.hexToBytes(hex));
    }

    /** 每个字段一个字节，第 3、4 个字段为十进制（见 BPBluetoothService.parseHexFields） */
    public boolean sendConfigCommand(String... fields) {
        return write(BPBluetoothService.parseHexFields(fields));
    }

    @SuppressLint("NewApi")
    private boolean write(byte[] bytes) {
        // Returns false without queuing anything when there is no connection or FFF2 was not
        // found.
        if (bluetoothGatt == null || writeCharacteristic == null) {
            Log.w(TAG, "not connected");
            return false;
        }
        writeCharacteristic.setValue(bytes);
        // true only means the write was queued; completion is not tracked here.
        return bluetoothGatt.writeCharacteristic(writeCharacteristic);
    }

    public class LocalBinder extends Binder {
        /**
         * Hands bound clients the service instance itself, so their calls run directly in the same
         * process.
         */
        public BluetoothService getService() {
            return BluetoothService.this;
        }
    }
}
