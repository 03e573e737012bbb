package com.elvitec.android.aoyahealth.fitband;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.elvitec.android.aoyahealth.fitband.service.FitbandGattAttributes;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;

/**
 * An F1 band behind Robolectric's Bluetooth shadows: it answers each AT command the app writes and
 * holds two data blocks, one sport record (1234 steps) and one pulse record (72 bpm), both at
 * 2019-03-14 08:00.
 */
public class FakeBand {
    private final StringBuilder received = new StringBuilder();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    /** Offers the band's GATT service on the app's gatt and reports the connection. */
    public void connect(BluetoothDevice device) {
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(FitbandGattAttributes.BAND_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString(FitbandGattAttributes.BAND_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(FitbandGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(FitbandGattAttributes.BAND_WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        final BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
                app.onConnectionStateChange(g, status, state);
            }

            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                received.append(new String(c.getValue(), StandardCharsets.US_ASCII));
                app.onCharacteristicWrite(g, c, status);
                int end = received.indexOf("\r\n");
                if (end >= 0) {
                    String command = received.substring(0, end);
                    received.delete(0, end + 2);
                    for (byte[] part : answer(command)) {
                        for (int i = 0; i < part.length; i += 20) {
                            final byte[] chunk = Arrays.copyOfRange(part, i, Math.min(part.length, i + 20));
                            new Handler(Looper.getMainLooper()).post(() -> {
                                notify.setValue(chunk);
                                app.onCharacteristicChanged(gatt, notify);
                            });
                        }
                    }
                }
            }
        });
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** The reply, in parts that are each notified in 20-byte pieces. */
    private byte[][] answer(String command) {
        String[] kv = command.split("=", 2);
        String name = kv[0];
        switch (name) {
            case "AT+PACE":
                return lines("AT+PACE:1234\r\n");
            case "AT+VER":
                return lines("AT+VER:F1_V1.0\r\n");
            case "AT+BOND":
            case "AT+BONDOK":
                return lines(name + ":OK\r\n");
            case "AT+DATA":
                return "0".equals(kv[1]) ? block(0, 0, 1234) : "1".equals(kv[1]) ? block(4, 1, 72) : new byte[0][];
            default:
                return lines(name + ":" + kv[1] + "\r\n");
        }
    }

    /** Header "D:type,remaining,index,total,checksum,more" then a 144-byte block: one record, the rest FF. */
    private static byte[][] block(int type, int index, int value) {
        byte[] data = new byte[144];
        Arrays.fill(data, (byte) 0xFF);
        Calendar epoch = Calendar.getInstance();
        epoch.set(2010, 0, 1, 0, 0, 0);
        Calendar time = Calendar.getInstance();
        time.set(2019, 2, 14, 8, 0, 0);
        long seconds = (time.getTimeInMillis() - epoch.getTimeInMillis()) / 1000;
        data[0] = (byte) (seconds >> 24);
        data[1] = (byte) (seconds >> 16);
        data[2] = (byte) (seconds >> 8);
        data[3] = (byte) seconds;
        data[4] = (byte) (value >> 8);
        data[5] = (byte) value;
        return new byte[][]{ascii("D:" + type + ",0," + index + ",2,00,0\r\n"), data};
    }

    private static byte[][] lines(String s) {
        return new byte[][]{ascii(s)};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
