/*
 * Runs WeightMeasureActivity against a shadow RyFit scale, from the scan to the upload. The test
 * sets the user's height, gender and birthday, enables BLE, and binds the activity to a real
 * BluetoothService instance. After one scan result it offers the scale's service and reports the
 * connection. It then feeds notifications in protocol order: time ack, user-data ack, live weight,
 * and a two-page result. It checks the bytes written after the time ack, the weight on screen and
 * the uploaded fields.
 */
package com.elvitec.android.aoyahealth.ryfit;

import static org.junit.Assert.assertArrayEquals;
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
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.WeightMeasureActivity;
import com.elvitec.android.aoyahealth.ble.service.BPBluetoothService;
import com.elvitec.android.aoyahealth.ryfit.service.BluetoothService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Map;
import java.util.UUID;

import backend.TestBackend;

/** WeightMeasureActivity measures on a RyFit scale behind the Bluetooth shadows and uploads the result. */
@RunWith(RobolectricTestRunner.class)
public class RyfitScaleTest {

    /**
     * Captures the app's uploads for backend.records().
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void measurementIsShownAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Height, gender and birthday are set before measuring because the user-data write is
        // built from them; height 175 shows up in the written bytes checked below.
        KYunHealthApplication.getInstance().setHeight("175");
        KYunHealthApplication.getInstance().setGenderAndBirthday("1", "1990-01-01");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        BluetoothService service = Robolectric.setupService(BluetoothService.class);
        // Makes the activity's bindService return this service's binder, so both share one
        // BluetoothService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothService.class), service.onBind(null));
        WeightMeasureActivity activity = Robolectric.setupActivity(WeightMeasureActivity.class);
        activity.findViewById(R.id.tv_completeness).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice scale = adapter.getRemoteDevice("00:11:22:33:44:55");
        // Named before the scan result is delivered, so the name is already set when the app reads
        // it.
        shadowOf(scale).setName("RyFit");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(scale, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothGatt gatt = shadowOf(scale).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(BluetoothService.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothService.CHARACTERISTIC_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // 0x2902, the standard Client Characteristic Configuration descriptor, which the app
        // writes to turn on notifications.
        notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        gattService.addCharacteristic(notify);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(BluetoothService.CHARACTERISTIC_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(gattService);
        // Not idled here: the first send() idles the looper and runs discovery before the time ack
        // is handled.
        shadowOf(gatt).notifyConnection(scale.getAddress());

        send(gatt, notify, "FBF8");          // time acknowledged: the screen sends the user's data
        byte[] written = shadowOf(gatt).getLatestWrittenBytes();
        // Only the first three bytes are compared; the height code is (175 - 100) / 0.5 = 150 =
        // 0x96.
        assertArrayEquals(BPBluetoothService.hexToBytes("A10996"), Arrays.copyOf(written, 3)); // A1, 09, height code (175-100)/0.5
        send(gatt, notify, "00A100");        // user data accepted
        // 0x0320 = 800 tenths, shown as 80.0.
        send(gatt, notify, "D2010320");      // live weight 80.0
        send(gatt, notify, "D0020100000000200320" + "00D20226");
        // 0x05DC in this page is 1500, the expected bmr.
        send(gatt, notify, "D002020001B8001E05DC0096081E");
        // Waits for the upload sent once the second result page arrives.
        TestBackend.await(() -> !backend.records().isEmpty());

        assertEquals("80.0", ((TextView) activity.findViewById(R.id.weight_num)).getText().toString());
        Map<String, String> reading = backend.records().get(0);
        assertEquals("80.0", reading.get("weight"));
        assertEquals("21.0", reading.get("bf"));
        assertEquals("1500", reading.get("bmr"));
        assertEquals("8", reading.get("infat"));
        assertEquals("30", reading.get("bodyAge"));
    }

    private static void send(BluetoothGatt gatt, BluetoothGattCharacteristic c, String hex) {
        // Turns the hex into bytes, then calls the app's callback directly and idles the main
        // looper, so each step finishes before the next notification.
        c.setValue(BPBluetoothService.hexToBytes(hex));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
