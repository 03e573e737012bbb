/*
 * Stands in for a BLE peripheral on Robolectric's Bluetooth shadows for the SDK and app tests. A
 * test builds it with a MAC and a name, adds characteristics and may queue advertisement() on the
 * shadow scanner. When the app connects, the gatt connection interceptor calls accept, which
 * publishes the services and puts Recorder between the shadow and the app's callback. Recorder
 * keeps every characteristic write in written, keyed by characteristic UUID, while notify and
 * disconnect push events to the app and then drain the main looper. notify and disconnect need a
 * connection first, since gatt and client are set only in accept.
 */
package com.calrovia.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A BLE peripheral on Robolectric's Bluetooth shadows: it advertises its first service, accepts
 * the connection with its services, keeps what is written to each characteristic and sends
 * notifications.
 */
public class FakeBleDevice {

    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final BluetoothDevice device;
    /**
     * Filled only by Recorder.onCharacteristicWrite; descriptor writes are not kept, and
     * characteristics with one UUID in different services would share a list.
     */
    final Map<UUID, List<byte[]>> written = new HashMap<UUID, List<byte[]>>();
    private final List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
    private BluetoothGatt gatt;
    /**
     * The app's own callback, saved in accept before the shadow's callback is replaced; null until
     * then.
     */
    private BluetoothGattCallback client;

    FakeBleDevice(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Enabled here too, so a device can be built whether or not the test has enabled the
        // adapter.
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        // Every connectGatt to this device goes through accept.
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** a characteristic; one that notifies or indicates gets the client configuration descriptor */
    FakeBleDevice characteristic(UUID service, UUID uuid, int properties) {
        // A service already added with the same UUID is reused, so chained calls build one service
        // with several characteristics.
        BluetoothGattService s = null;
        for (BluetoothGattService existing : services) {
            if (existing.getUuid().equals(service)) {
                s = existing;
            }
        }
        if (s == null) {
            s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(s);
        }
        // Every characteristic gets read and write permission, whatever its properties.
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        s.addCharacteristic(c);
        return this;
    }

    /** the advertisement: the name and the first service as a 16-bit UUID */
    ScanResult advertisement() {
        // Needs at least one characteristic added first; with none, services.get(0) throws.
        UUID uuid = services.get(0).getUuid();
        // For a UUID 0000XXXX-0000-1000-8000-00805f9b34fb, shifting the high 64 bits right by 32
        // leaves 0x0000XXXX, and the mask keeps XXXX.
        int short16 = (int) (uuid.getMostSignificantBits() >>> 32) & 0xFFFF;
        byte[] name = device.getName().getBytes();
        // Two advertising structures, each a length byte that counts its type and data, then the
        // type: 4 bytes for the UUID list, 2 plus the name for the name; "LS202-B" gives 13 bytes.
        byte[] record = new byte[4 + 2 + name.length];
        record[0] = 3;
        record[1] = 0x03;
        // The 16-bit UUID goes little-endian, low byte first.
        record[2] = (byte) short16;
        record[3] = (byte) (short16 >> 8);
        record[4] = (byte) (name.length + 1);
        record[5] = 0x09;
        System.arraycopy(name, 0, record, 6, name.length);
        // Fixed RSSI of -50 and timestamp 0.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    private void accept(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        client = shadow.getGattCallback();
        // Replaced before notifyConnection, so the connection state change already passes through
        // Recorder.
        shadow.setGattCallback(new Recorder());
        for (BluetoothGattService s : services) {
            shadow.addDiscoverableService(s);
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                // Every characteristic may notify, whatever its properties.
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.notifyConnection(device.getAddress());
    }

    /** the device sends a notification */
    void notify(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = find(characteristic);
        c.setValue(value);
        // Goes straight to the app's callback, not through Recorder, with the value also set on
        // the characteristic.
        client.onCharacteristicChanged(gatt, c, value);
        idle();
    }

    void disconnect() {
        shadowOf(gatt).notifyDisconnection(device.getAddress());
        idle();
    }

    List<byte[]> written(UUID characteristic) {
        List<byte[]> values = written.get(characteristic);
        // An unknown UUID gives a new empty list that is not stored in written.
        return values == null ? new ArrayList<byte[]>() : values;
    }

    private BluetoothGattCharacteristic find(UUID uuid) {
        for (BluetoothGattService s : services) {
            if (s.getCharacteristic(uuid) != null) {
                return s.getCharacteristic(uuid);
            }
        }
        throw new IllegalArgumentException("no characteristic " + uuid);
    }

    static void idle() {
        // Runs everything queued on the main looper, so callbacks the app posted have happened
        // when it returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** passes the shadow's calls on to the app's callback and keeps the written values */
    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            client.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            client.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            List<byte[]> values = written.get(c.getUuid());
            if (values == null) {
                values = new ArrayList<byte[]>();
                written.put(c.getUuid(), values);
            }
            // Recorded before forwarding, so the list already holds the value when the app's
            // onCharacteristicWrite runs.
            values.add(c.getValue());
            client.onCharacteristicWrite(g, c, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
            client.onCharacteristicRead(g, c, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            client.onDescriptorWrite(g, d, status);
        }
    }
}
