/*
 * Starts BPBluetoothService and registers its binder so that BloodPressDeviceActivity2's binding
 * resolves to it. It then pushes one measurement straight into the service's GATT callback. The
 * test waits on the TestBackend rule until an upload arrives and checks the reading's fields in
 * the first record.
 */
package com.elvitec.android.aoyahealth.ble.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;

import com.elvitec.android.aoyahealth.activity.BloodPressDeviceActivity2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.TestBackend;

/** BloodPressDeviceActivity2 uploads the reading that BPBluetoothService reports from the cuff. */
@RunWith(RobolectricTestRunner.class)
public class BloodPressDevice2Test {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void notifiedReadingIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BPBluetoothService service = Robolectric.setupService(BPBluetoothService.class);
        // This is registered before the activity starts, so the binding the activity makes at
        // startup resolves to this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BPBluetoothService.class), service.onBind(null));
        Robolectric.setupActivity(BloodPressDeviceActivity2.class);

        // Blood Pressure Measurement: flags 0x04 (pulse present), 128/82/97 mmHg, pulse 72
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BPBluetoothService.CHARACTERISTIC_NOTIFY_UUID, 0, 0);
        characteristic.setValue(new byte[]{0x04, (byte) 128, 0, 82, 0, 97, 0, 72, 0});
        // The gatt argument is null, so only the characteristic's value drives the callback.
        service.gattCallback.onCharacteristicChanged(null, characteristic);
        // await polls until the backend has recorded at least one upload.
        TestBackend.await(() -> !backend.records().isEmpty());

        // get(0) is the first upload, which is the reading sent above.
        Map<String, String> reading = backend.records().get(0);
        assertEquals("bloodPressure", reading.get("kind"));
        assertEquals("128", reading.get("highPress"));
        assertEquals("82", reading.get("lowPress"));
        assertEquals("72", reading.get("pulse"));
    }
}
