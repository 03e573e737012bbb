/*
 * Robolectric tests tap sync on the heart-rate and sleep screens, let a FakeBand answer the scan
 * and serve data blocks, then check on-screen texts and the records the TestBackend received.
 * setUp gives each test a stored height of 170, location permissions, the BLE feature, and an
 * adapter that is both enabled and on. syncBand advances the main looper in a fixed order: two
 * seconds for the scan to start, a scan hit from a device named F1, the fake's connect, then 1.5
 * seconds for the data exchange. Each block record is five ints (day, hour, minute, state, value),
 * as the asserted times and values bear out.
 */
package com.elvitec.android.aoyahealth.fitband;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.HeartRateActivity;
import com.elvitec.android.aoyahealth.activity.SleepActivity;
import com.elvitec.android.aoyahealth.activity.history.SleepHistoryRecordsActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

import backend.TestBackend;

/** An F1 band bound and synced from the band screens; its steps, pulse and nights uploaded (no step goal set). */
@RunWith(RobolectricTestRunner.class)
public class BandSyncTest {

    /**
     * The rule's records() lists what the app uploaded, each as a map from field name to value.
     */
    @Rule
    public final TestBackend backend = new TestBackend();

    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // A stored height is the normal case; bandSyncsWithoutAHeight overwrites it with an empty
        // string.
        KYunHealthApplication.getInstance().setHeight("170");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    }

    /** After a sync was tapped: the band answers the scan and serves its blocks. */
    private void syncBand(FakeBand fake) {
        // Two seconds let the tapped sync start its scan, so getSingleLeScanCallback has a
        // callback to hand the band to.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(band).setName("F1");
        // The scan hit has an RSSI of -60 and an empty scan record, so only the name F1 and the
        // address identify the band.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
        shadowOf(Looper.getMainLooper()).idle();
        fake.connect(band);
        // This gives 1.5 seconds of looper time for the blocks to be requested and stored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    @Test
    public void bandDataIsSyncedAndUploaded() throws Exception {
        HeartRateActivity activity = Robolectric.setupActivity(HeartRateActivity.class);
        activity.findViewById(R.id.tv_heart_rate_num).performClick();
        // Block 0 holds one record with value 1234, and block 4 one with 72. Day 14 and hour 8
        // give the time 2019-03-14 08:00 checked below.
        FakeBand band = new FakeBand().block(0, new int[]{14, 8, 0, 0, 1234}).block(4, new int[]{14, 8, 0, 0, 72});
        syncBand(band);
        TestBackend.await(() -> "数据同步成功！".equals(((TextView) activity.findViewById(R.id.ky_heart_rate_bluetooth_device_comment)).getText().toString()));
        assertEquals(2, band.dataRequests); // one a block, none once the data is stored

        assertEquals("00:11:22:33:44:66", KYunHealthApplication.getInstance().getBandAddress());
        // The uploads are filtered to the heartRate kind, and get() throws if none was uploaded.
        Map<String, String> pulse = backend.records().stream().filter(r -> "heartRate".equals(r.get("kind"))).findFirst().get();
        assertEquals("72", pulse.get("heartRate"));
        assertEquals("2019-03-14 08:00", pulse.get("time"));
    }

    /** No height saved (the preferences' default): the band still syncs. */
    @Test
    public void bandSyncsWithoutAHeight() throws Exception {
        KYunHealthApplication.getInstance().setHeight("");
        HeartRateActivity activity = Robolectric.setupActivity(HeartRateActivity.class);
        activity.findViewById(R.id.tv_heart_rate_num).performClick();
        syncBand(new FakeBand().block(0, new int[]{14, 8, 0, 0, 1234}));
        TestBackend.await(() -> "数据同步成功！".equals(text(activity, R.id.ky_heart_rate_bluetooth_device_comment)));
    }

    /**
     * Two nights of movement (activity records, the night's end marked by state 3 in them and in
     * the heart-rate records) go through the sleep-analysis stand-in: the last night's deep and light
     * minutes show on SleepActivity, both nights in the sleep history.
     */
    @Test
    public void twoNightsOfSleepAreAnalysedAndShown() throws Exception {
        SleepActivity sleep = Robolectric.setupActivity(SleepActivity.class);
        sleep.findViewById(R.id.tv_sport_press_num).performClick();
        // State-3 records at 06:00 on the 14th and 07:00 on the 15th close the two nights in both
        // blocks.
        syncBand(new FakeBand()
                .block(2, new int[]{13, 22, 0, 0, 40}, new int[]{13, 23, 0, 0, 5}, new int[]{14, 2, 0, 0, 30},
                        new int[]{14, 5, 0, 0, 8}, new int[]{14, 6, 0, 3, 0},
                        new int[]{14, 23, 0, 0, 50}, new int[]{14, 23, 30, 0, 3}, new int[]{14, 23, 35, 0, 6},
                        new int[]{15, 4, 0, 0, 25}, new int[]{15, 6, 50, 0, 60}, new int[]{15, 7, 0, 3, 0})
                .block(3, new int[]{14, 1, 0, 0, 55}, new int[]{14, 6, 0, 3, 60}, new int[]{15, 1, 0, 0, 54},
                        new int[]{15, 7, 0, 3, 58}));
        TestBackend.await(() -> "数据同步成功！".equals(((TextView) sleep.findViewById(R.id.tv_progress_tips)).getText().toString()));
        // second night 23:00-07:00: deep 23:10-23:30, 23:45-04:00, 04:10-06:50 = 435 min; light 23:30-23:45
        assertEquals("07:15", text(sleep, R.id.tv_sleep_deep_hour) + ":" + text(sleep, R.id.tv_sleep_deep_minute));
        assertEquals("00:15", text(sleep, R.id.tv_sleep_light_hour) + ":" + text(sleep, R.id.tv_sleep_light_minute));

        shadowOf(sleep).clearNextStartedActivities(); // the help page shown at the first start
        sleep.findViewById(R.id.layout_sleep_history_record).performClick();
        Intent open = shadowOf(sleep).getNextStartedActivity();
        // The history screen is built from the recorded Intent, so it gets whatever extras
        // SleepActivity put in it.
        SleepHistoryRecordsActivity history = Robolectric.buildActivity(SleepHistoryRecordsActivity.class, open).setup().get();
        ExpandableListView list = (ExpandableListView) history.findViewById(R.id.history_list);
        // There must be two groups, one per night. The header shows the newer night, 2019.03.15,
        // with 07:30, which is 435 deep plus 15 light, or 450 minutes.
        TestBackend.await(() -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("2019.03.15", text(history, R.id.tv_date));
        assertEquals("07:30", text(history, R.id.tv_hour_num) + ":" + text(history, R.id.tv_minute_num));
        // first night 22:00-06:00: light 20 min, deep 440 min
        View first = list.getExpandableListAdapter().getChildView(1, 0, true, null, list);
        // getChildView is called on the adapter directly, so group 1's row need not be laid out.
        // Its value, 7 h 40 min, is 460 = 20 light + 440 deep minutes.
        assertEquals("2019-03-14", ((TextView) first.findViewById(R.id.tv_record_time)).getText().toString());
        assertEquals("7小时40分", ((TextView) first.findViewById(R.id.tv_record_value)).getText().toString());
    }

    /**
     * This reads a TextView's text as a String; a view of another type throws ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
