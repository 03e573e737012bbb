package com.elvitec.android.aoyahealth.cling;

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
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.HeartRateActivity;
import com.hicling.clingsdk.ClingSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import backend.TestBackend;

/** HeartRateActivity syncs a bound Cling band through ClingSyncManager and the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ClingBandTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void dayDataIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KYunHealthApplication.getInstance().setClingBand(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        HeartRateActivity activity = Robolectric.setupActivity(HeartRateActivity.class);
        activity.findViewById(R.id.tv_heart_rate_num).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:99");
        shadowOf(band).setName("CLING Band");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(ClingSdk.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ClingSdk.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        notify.addDescriptor(new BluetoothGattDescriptor(ClingSdk.CLIENT_CONFIG_UUID, 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(ClingSdk.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(band.getAddress());
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[]{0x01}, shadowOf(gatt).getLatestWrittenBytes()); // day data requested
        notify.setValue(new byte[]{0x2E, 0x16, 0, 0, 75});                          // 5678 steps, 75 bpm
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        TestBackend.await(() -> "数据同步成功！".equals(((TextView) activity.findViewById(R.id.ky_heart_rate_bluetooth_device_comment)).getText().toString()));

        Map<String, String> pulse = backend.records().stream().filter(r -> "heartRate".equals(r.get("kind"))).findFirst().get();
        assertEquals("75", pulse.get("heartRate"));
    }
}
