/*
 * Drives UricAcidDeviceActivity end to end under Robolectric. It grants location permissions,
 * turns on the shadow Bluetooth adapter and starts the activity, then taps tv_ua_num. It then
 * plays the meter: it answers the scan, exposes the notify service on the opened GATT and
 * connects. send pushes three notification frames, and the test waits until TestBackend holds an
 * upload before checking the shown value and the stored fields.
 */
package com.elvitec.android.aoyahealth.sinocare;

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
import com.elvitec.android.aoyahealth.activity.UricAcidDeviceActivity;
import com.elvitec.android.aoyahealth.sinocare.service.BluetoothConnectService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.TestBackend;

/** UricAcidDeviceActivity shows the meter's result (through the SDK stand-in) and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class UricAcidMeterTest {

    /**
     * JUnit rule giving the test its backend; the upload is later read back through records().
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void resultIsShownAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions, the BLE feature and the adapter state are all set before setupActivity, so
        // they are in place when the activity is created and resumed.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        UricAcidDeviceActivity activity = Robolectric.setupActivity(UricAcidDeviceActivity.class);
        activity.findViewById(R.id.tv_ua_num).performClick();
        // Runs the work the click posted to the main looper; the next step needs an LE scan to be
        // registered already.
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice meter = adapter.getRemoteDevice("00:11:22:33:44:88");
        shadowOf(meter).setName("BeneCheck UA");
        // Takes the single registered scan callback and reports the fake meter through it, with an
        // empty scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(meter, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // The first GATT opened on this device; get(0) throws if the activity has not connected
        // after the scan result.
        BluetoothGatt gatt = shadowOf(meter).getBluetoothGatts().get(0);
        // The service uses the UUIDs from BluetoothConnectService, and its notify characteristic
        // carries the client config descriptor. It is made discoverable before notifyConnection,
        // so a service discovery after connecting finds it.
        BluetoothGattService service = new BluetoothGattService(BluetoothConnectService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothConnectService.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothConnectService.CLIENT_CONFIG_UUID, 0));
        service.addCharacteristic(notify);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(meter.getAddress());
        shadowOf(Looper.getMainLooper()).idle();

        send(gatt, notify, 0x01, 0x01);       // strip in, ready for blood
        send(gatt, notify, 0x02, 0x01);       // measuring
        send(gatt, notify, 0x03, 0x00, 0x3E); // result 6.2
        // The upload runs apart from send's calls, so the test blocks until the backend has
        // recorded something.
        TestBackend.await(() -> !backend.records().isEmpty());

        assertEquals("6.2", ((TextView) activity.findViewById(R.id.high_num)).getText().toString());
        // Each record is a map of the uploaded fields; the first one is the reading.
        Map<String, String> reading = backend.records().get(0);
        assertEquals("uricAcid", reading.get("kind"));
        assertEquals("6.2", reading.get("uricAcid"));
    }

    /**
     * Plays one notification from the meter. Ints are narrowed to bytes, so values above 127
     * become negative. The callback is called directly as onCharacteristicChanged, and then the
     * main looper is idled, so UI work posted by this frame runs before the next frame is sent.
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
