// Stand-in for the hicling Cling band SDK's ClingSdk. The band's own protocol is not known; the
// stand-in finds the band by a Bluetooth LE scan (name starting with "CLING"), connects over GATT,
// subscribes to its notify characteristic and reads this day-data frame: steps (4 bytes, little
// endian) then the latest heart rate (1 byte). loadDeviceData asks for it by writing 0x01.
// There is no Cling account: the band's id is its Bluetooth address, and deregistering disconnects
// the band and succeeds.
package com.hicling.clingsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hicling.clingsdk.listener.OnBleListener;

import java.util.UUID;

public class ClingSdk {
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final long SCAN_PERIOD = 10000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static BluetoothGatt gatt;
    private static BluetoothGattCharacteristic writeCharacteristic;
    private static BluetoothAdapter.LeScanCallback scanCallback;
    private static Runnable scanTimeout;

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stop(Context context) {
    }

    /** Scans for the band and connects; results arrive on the main thread. */
    public static void connectDevice(final Context context, final OnBleListener.OnDeviceListener listener) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        stopScan();
        scanCallback = (device, rssi, record) -> handler.post(() -> {
            if (scanCallback != null && device.getName() != null && device.getName().toUpperCase().startsWith("CLING")) {
                stopScan();
                connect(context, device, listener);
            }
        });
        scanTimeout = () -> {
            stopScan();
            listener.onConnectFailed();
        };
        adapter.startLeScan(scanCallback);
        handler.postDelayed(scanTimeout, SCAN_PERIOD);
    }

    private static void stopScan() {
        if (scanCallback != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
            scanCallback = null;
        }
        handler.removeCallbacks(scanTimeout);
    }

    private static void connect(Context context, BluetoothDevice device, final OnBleListener.OnDeviceListener listener) {
        disconnectDevice(false);
        gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else {
                    g.close();
                    handler.post(listener::onDeviceDisconnected);
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                BluetoothGattService service = g.getService(SERVICE_UUID);
                BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_UUID);
                if (notify == null) {
                    return;
                }
                writeCharacteristic = service.getCharacteristic(WRITE_UUID);
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG_UUID);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                g.writeDescriptor(descriptor);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
                handler.post(listener::onDeviceConnected);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
                final byte[] v = characteristic.getValue();
                if (v != null && v.length >= 5) {
                    final int steps = (v[0] & 0xff) | (v[1] & 0xff) << 8 | (v[2] & 0xff) << 16 | (v[3] & 0xff) << 24;
                    handler.post(() -> listener.onDayData(steps, v[4] & 0xff));
                }
            }
        });
    }

    /** The connected band's id ("" when none is connected). */
    public static String getDeviceId() {
        return gatt == null ? "" : gatt.getDevice().getAddress();
    }

    /** Asks the connected band for its day data. */
    public static void loadDeviceData() {
        if (gatt != null && writeCharacteristic != null) {
            writeCharacteristic.setValue(new byte[]{0x01});
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    public static void disconnectDevice(boolean reconnect) {
        stopScan();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
    }

    public static void clearDatabase() {
    }

    public static void deregisterDevice(OnBleListener.OnDeregisterDeviceListener listener) {
        disconnectDevice(false);
        listener.onDeregisterDeviceSucceed();
    }
}
