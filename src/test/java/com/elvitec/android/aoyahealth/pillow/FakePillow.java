/*
 * Stands in for the pillow on Robolectric's Bluetooth shadows, so service tests run with no real
 * device. connect() places the pillow's service on the app's gatt and wraps the app's callback.
 * Each frame the app writes is unescaped and answered by answer(), and the reply is posted to the
 * main looper. Tests can also push frames at any time through send(). The public fields hold the
 * device settings and the queued history frames, and writes with codes 8 and 9 change the settings
 * in place.
 */
package com.elvitec.android.aoyahealth.pillow;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.elvitec.android.aoyahealth.pillow.ble.BleConstants;
import com.elvitec.android.aoyahealth.pillow.protocol.FrameCodec;
import com.elvitec.android.aoyahealth.pillow.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A pillow behind Robolectric's Bluetooth shadows: it answers each frame the app writes, keeps its
 * settings, and sends its history records one per request or ack, then the finish frame.
 */
public class FakePillow {
    /**
     * Set by write code 8 and returned in the status reply, so a test can check a setting made
     * through the app.
     */
    public byte sensitivity = 2;
    /**
     * Four night-light bytes: overwritten by write code 9 and returned after sensitivity in the
     * status reply.
     */
    public byte[] nightLight = {3, 0x73, (byte) 0xF8, 0x3E};
    /**
     * Ready-made escaped frames, such as those from record(), sent one for each code-12 request.
     */
    public final List<byte[]> records = new ArrayList<>();
    /**
     * Cursor into records; it only moves forward, so each record is sent once per FakePillow.
     */
    private int nextRecord;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;

    /** Offers the pillow's GATT service on the app's gatt and reports the connection. */
    public void connect(BluetoothDevice device) {
        // Requires the app to have called connectGatt on this device already.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BleConstants.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(BleConstants.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID, 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(BleConstants.WRITE_CHARACTERISTIC_UUID,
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

            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            // Must forward notifications, because send() reaches the app through the gatt's
            // current callback, which is this wrapper.
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
                app.onCharacteristicChanged(g, c);
            }

            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Unescapes first, so answer() can read the code at index 3 and the parameters
                // from index 5.
                final byte[] reply = answer(FrameCodec.unescapeFrame(c.getValue()));
                // Posted, so the reply comes after the write has returned, once the test idles the
                // main looper.
                new Handler(Looper.getMainLooper()).post(() -> send(reply));
            }
        });
        // Reports the connection for the device, so the app goes on to discover the service added
        // above.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
    }

    /** Sends bytes to the app as a notification. */
    public void send(byte[] bytes) {
        notify.setValue(bytes);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
    }

    private byte[] answer(byte[] request) {
        byte code = request[3];
        switch (code) {
            case 2:
                // The status reply is three zero bytes, then the sensitivity, then the four
                // night-light bytes.
                return frame(2, new byte[]{0, 0, 0, sensitivity, nightLight[0], nightLight[1], nightLight[2], nightLight[3]});
            case 4:
                return frame(4, new byte[]{0x12, 0x34, 0x56, 0x78});
            case 8:
                // Byte 5 is the first parameter byte, just after the length byte.
                sensitivity = request[5];
                break;
            case 9:
                System.arraycopy(request, 5, nightLight, 0, 4);
                break;
            case 12:
                // The history request and its ack both use code 12, so each one brings the next
                // record. When none are left, the reply is the finish frame with parameters {0,
                // 0}.
                return nextRecord < records.size() ? records.get(nextRecord++) : frame(12, new byte[]{0, 0});
        }
        // Codes with no reply of their own, including 8 and 9 once stored, get an ack under their
        // own code with the single parameter 0.
        return frame(code, new byte[]{0});
    }

    /** A history record frame: type 1 sleep (start, end) or 2 snore (start, average, end). */
    public static byte[] record(int type, long... values) {
        // Two leading bytes (the first stays 0, the second is the type), then 8 bytes per value. A
        // sleep record with two values has 18 parameter bytes.
        byte[] params = new byte[2 + 8 * values.length];
        params[1] = (byte) type;
        for (int i = 0; i < values.length; i++) {
            // Each value is copied as the 8 bytes ByteUtils.longToBytes returns.
            System.arraycopy(ByteUtils.longToBytes(values[i]), 0, params, 2 + 8 * i, 8);
        }
        return frame(12, params);
    }

    /** A device frame: code, length, params, checksum, escaped. */
    public static byte[] frame(int code, byte[] params) {
        // Seven bytes of overhead: the three-byte head, code, length, checksum and the 0x7E tail.
        byte[] f = new byte[params.length + 7];
        f[0] = 0x7C;
        f[1] = 0x55;
        f[2] = (byte) 0xAA;
        f[3] = (byte) code;
        // The length counts the whole unescaped frame: no parameters gives 7, as in the status
        // request CommandBuilderTest expects.
        f[4] = (byte) f.length;
        System.arraycopy(params, 0, f, 5, params.length);
        // The checksum covers index 1 up to the last parameter byte, leaving out the 0x7C head,
        // the checksum itself and the tail.
        byte[] content = new byte[f.length - 3];
        System.arraycopy(f, 1, content, 0, content.length);
        f[f.length - 2] = FrameCodec.checksum(content);
        f[f.length - 1] = 0x7E;
        // Escaping comes last, so the length and the checksum describe the raw bytes.
        return FrameCodec.escapeFrame(f);
    }
}
