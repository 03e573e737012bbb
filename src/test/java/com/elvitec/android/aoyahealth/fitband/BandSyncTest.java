package com.elvitec.android.aoyahealth.fitband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.HeartRateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import backend.TestBackend;

/** HeartRateActivity binds an F1 band, syncs its steps and pulse and uploads them (no step goal set). */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    @Test
    public void bandDataIsSyncedAndUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        KYunHealthApplication.getInstance().setHeight("170");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        HeartRateActivity activity = Robolectric.setupActivity(HeartRateActivity.class);
        activity.findViewById(R.id.tv_heart_rate_num).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(band).setName("F1");
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        new FakeBand().connect(band);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        TestBackend.await(() -> "数据同步成功！".equals(((TextView) activity.findViewById(R.id.ky_heart_rate_bluetooth_device_comment)).getText().toString()));

        assertEquals("00:11:22:33:44:66", KYunHealthApplication.getInstance().getBandAddress());
        Map<String, String> pulse = backend.records().stream().filter(r -> "heartRate".equals(r.get("kind"))).findFirst().get();
        assertEquals("72", pulse.get("heartRate"));
        assertEquals("2019-03-14 08:00", pulse.get("time"));
    }
}
