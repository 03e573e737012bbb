/*
 * Runs OxygenDeviceActivity against a shadow oximeter, from the scan to the upload. The test
 * grants location permissions, turns on the BLE feature and the adapter, starts the scan, and
 * delivers one device to the scan callback. It then gives the gatt the app opened a PLX service
 * with a measurement characteristic. Two notifications follow: one reading with the measurement
 * ongoing, and one with the status cleared. The test checks the reading on screen and the record
 * TestBackend captures.
 */
package com.elvitec.android.aoyahealth.healforse;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.OxygenDeviceActivity;
import com.elvitec.android.aoyahealth.healforse.service.BleScanner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.TestBackend;

/** OxygenDeviceActivity shows the oximeter's PLX readings and uploads the last one when the finger is taken out. */
@RunWith(RobolectricTestRunner.class)
public class OximeterTest {

    /**
     * TestBackend collects what the app uploads, and the test reads it through backend.records().
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void readingIsShownAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Without the location permissions and the BLE feature the activity would not start its
        // scan, and getSingleLeScanCallback() would find nothing.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        OxygenDeviceActivity activity = Robolectric.setupActivity(OxygenDeviceActivity.class);
        activity.findViewById(R.id.tv_oxygen_start).performClick();
        // Runs the work the click posted, so the scan callback is registered before a result is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice oximeter = adapter.getRemoteDevice("00:11:22:33:44:77");
        // One scan result is enough: the app answers it by opening a gatt on this device.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(oximeter, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The first gatt the app opened on the oximeter.
        BluetoothGatt gatt = shadowOf(oximeter).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BleScanner.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic measurement = new BluetoothGattCharacteristic(BleScanner.MEASUREMENT_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        measurement.addDescriptor(new BluetoothGattDescriptor(BleScanner.CLIENT_CONFIG_UUID, 0));
        service.addCharacteristic(measurement);
        // The service is added before the connection is reported, so the app's discovery finds the
        // measurement characteristic and its descriptor.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(oximeter.getAddress());
        shadowOf(Looper.getMainLooper()).idle();

        // PLX continuous measurement: status + PAI present, SpO2 97, PR 72, measurement ongoing, PAI 1.2
        send(gatt, measurement, 0x14, 0x61, 0x00, 0x48, 0x00, 0x20, 0x00, 0x0C, 0xF0);
        assertEquals("97", ((TextView) activity.findViewById(R.id.high_num)).getText().toString());
        // Flags 0x04 and a status of zero: the ongoing bit is clear, which is the finger-out case
        // that starts the upload.
        send(gatt, measurement, 0x04, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00); // measurement no longer ongoing
        // Blocks until an upload has been recorded, since the upload does not happen on this
        // thread.
        TestBackend.await(() -> !backend.records().isEmpty());

        Map<String, String> reading = backend.records().get(0);
        // The upload holds the last ongoing reading, not the zero values of the final
        // notification.
        assertEquals("97", reading.get("spo2"));
        assertEquals("72", reading.get("pr"));
        assertEquals("1.2", reading.get("pi"));
    }

    /**
     * Calls the app's callback directly and then idles the main looper, so the UI update is done
     * before the next assertion.
     */
    private static void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            value[i] = (byte) bytes[i];
        }
        c.setValue(value);
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
