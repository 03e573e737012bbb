/*
 * Simulates a fitness band for Robolectric tests. connect() takes the app's first shadow gatt,
 * offers the band's service with a notify and a write characteristic, and wraps the app's
 * callback. Written text is buffered until a CRLF, then answer() builds the reply parts, which are
 * split into 20-byte chunks and posted to the main looper as characteristic changes. Blocks added
 * with block() are what AT+DATA serves by index, so they should be added before the app asks for
 * data.
 */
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

/**
 * An F1 band behind Robolectric's Bluetooth shadows: it answers each AT command the app writes and
 * holds the data blocks it is given.
 */
public class FakeBand {
    /**
     * Holds written text not yet ended by CRLF, since one command may arrive over several writes.
     */
    private final StringBuilder received = new StringBuilder();
    /**
     * Parallel to blocks: index n of each list describes the same block.
     */
    private final List<Integer> types = new ArrayList<>();
    private final List<byte[]> blocks = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    /** the data blocks the app asked for */
    public int dataRequests;

    /** Offers the band's GATT service on the app's gatt and reports the connection. */
    public void connect(BluetoothDevice device) {
        // Uses the first gatt the app opened on this device, so the app must have connected before
        // this is called.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString(FitbandGattAttributes.BAND_SERVICE),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(UUID.fromString(FitbandGattAttributes.BAND_NOTIFY),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The config descriptor lets the app switch on notifications for this characteristic.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(FitbandGattAttributes.CLIENT_CHARACTERISTIC_CONFIG), 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(FitbandGattAttributes.BAND_WRITE),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        // The app's own callback is kept; connection and discovery events pass straight through to
        // it.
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
                // The app hears of its write before any reply is built.
                app.onCharacteristicWrite(g, c, status);
                // Only the first complete command is taken per write; any text after it waits in
                // the buffer.
                int end = received.indexOf("\r\n");
                if (end >= 0) {
                    String command = received.substring(0, end);
                    // Adding 2 also drops the CRLF itself.
                    received.delete(0, end + 2);
                    for (byte[] part : answer(command)) {
                        // A 144-byte block gives seven 20-byte chunks and a last chunk of 4 bytes.
                        for (int i = 0; i < part.length; i += 20) {
                            final byte[] chunk = Arrays.copyOfRange(part, i, Math.min(part.length, i + 20));
                            // Posting rather than calling directly makes replies arrive after the
                            // write callback returns, in order, once the main looper runs.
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
        // Splits at the first "=" only, so the argument keeps any further "=" characters.
        String[] kv = command.split("=", 2);
        String name = kv[0];
        switch (name) {
            case "AT+PACE":
                return lines("AT+PACE:1234\r\n");
            case "AT+VER":
                return lines("AT+VER:F1_V1.0\r\n");
            case "AT+BOND":
            case "AT+BONDOK":
                // For example "AT+BOND" is answered "AT+BOND:OK\r\n".
                return lines(name + ":OK\r\n");
            case "AT+DATA":
                dataRequests++;
                // For example "AT+DATA=1" with three blocks sends header "D:type,0,1,3,00,0" and
                // then block 1; an index past the end sends nothing.
                int n = Integer.parseInt(kv[1]);
                return n < blocks.size() ? new byte[][]{ascii("D:" + types.get(n) + ",0," + n + "," + blocks.size() + ",00,0\r\n"), blocks.get(n)}
                        : new byte[0][];
            default:
                // Other commands echo their argument, so "AT+X=5" is answered "AT+X:5".
                return lines(name + ":" + kv[1] + "\r\n");
        }
    }

    /**
     * Adds a data block, sent as header "D:type,remaining,index,total,checksum,more" then 144 bytes:
     * the records, each {day of March 2019, hour, minute, state, value}, the rest FF.
     */
    public FakeBand block(int type, int[]... records) {
        // Six bytes per record, so up to 24 records fit; unused bytes stay FF.
        byte[] data = new byte[144];
        Arrays.fill(data, (byte) 0xFF);
        Calendar epoch = Calendar.getInstance();
        // Calendar months count from 0: here January, and 2 below is March.
        epoch.set(2010, 0, 1, 0, 0, 0);
        epoch.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < records.length; i++) {
            int[] r = records[i];
            Calendar time = Calendar.getInstance();
            time.set(2019, 2, r[0], r[1], r[2], 0);
            time.set(Calendar.MILLISECOND, 0);
            // Seconds since the start of 2010, both times in the default time zone.
            long seconds = (time.getTimeInMillis() - epoch.getTimeInMillis()) / 1000;
            // The state sits in the top two bits of the first byte, above the high bits of the
            // seconds.
            data[i * 6] = (byte) (seconds >> 24 | r[3] << 6);
            data[i * 6 + 1] = (byte) (seconds >> 16);
            data[i * 6 + 2] = (byte) (seconds >> 8);
            data[i * 6 + 3] = (byte) seconds;
            // The value is stored big-endian in two bytes.
            data[i * 6 + 4] = (byte) (r[4] >> 8);
            data[i * 6 + 5] = (byte) r[4];
        }
        types.add(type);
        blocks.add(data);
        // Returns the band so blocks can be chained.
        return this;
    }

    private static byte[][] lines(String s) {
        return new byte[][]{ascii(s)};
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }
}
