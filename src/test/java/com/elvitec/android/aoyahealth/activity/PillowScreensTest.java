/*
 * Drives the pillow screens against FakePillow over Robolectric's Bluetooth shadows. Each test
 * first runs connectAndSync, which starts BluetoothLeService, taps sync on PillowActivity, feeds
 * one scan result and lets the fake pillow connect. It advances the main looper between steps so
 * posted work runs in order. The history test then checks the totals and lists built from the
 * pillow's records, and the settings test checks the status read back and the writes the pillow
 * receives.
 */
package com.elvitec.android.aoyahealth.activity;

import static com.elvitec.android.aoyahealth.pillow.FakePillow.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.pillow.FakePillow;
import com.elvitec.android.aoyahealth.pillow.service.BluetoothLeService;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

/** The pillow screens with a shadow pillow found by PillowActivity's scan. */
@RunWith(RobolectricTestRunner.class)
public class PillowScreensTest {

    /**
     * Holds the records the pillow serves and the settings last written to it; a new one is
     * created for each test.
     */
    private final FakePillow pillow = new FakePillow();
    private ActivityController<PillowActivity> controller;
    private PillowActivity pillowActivity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // connectState is static and outlives each activity instance, so the value left by a
        // previous test is overwritten here; the history test expects it to be 2 after a sync.
        PillowActivity.connectState = 3;
    }

    /** Taps "同步", lets the scan find the pillow, and runs the connection and sync. */
    private void connectAndSync() {
        controller = Robolectric.buildActivity(PillowActivity.class).setup();
        pillowActivity = controller.get();
        // The service is started before the tap, so it is already running when the sync begins.
        Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        pillowActivity.findViewById(R.id.tv_completeness).performClick();
        // idle(0) runs only tasks that are already due, which lets the tap start the scan whose
        // callback is read below.
        idle(0);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("HWJK-06");
        // getSingleLeScanCallback requires exactly one registered LE scan callback, so only one
        // scan may be active at this point.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(device, -50, new byte[0]);
        idle(0);
        pillow.connect(device);
        // Two seconds of looper time cover the connection and the record transfer that the
        // assertions read.
        idle(2000);
    }

    @Test
    public void historySyncShowsTodaysSpans() {
        // Records carry epoch seconds, so the spans are built from local midnight.
        long today = todayMidnightSeconds();
        pillow.records.add(record(1, today - 23 * 3600, today - 21 * 3600)); // yesterday 01:00-03:00
        pillow.records.add(record(1, today + 3600, today + 7 * 3600));       // today 01:00-07:00
        // This 02:00-02:10 type-2 record is the one the stop count and the snore list show.
        pillow.records.add(record(2, today + 7200, 3, today + 7800));
        connectAndSync();
        assertEquals("数据同步成功", pillowActivity.tvPillowTips.getText().toString());
        // Only today's 01:00-07:00 record counts, giving 6 hours shown as "6.0"; yesterday's
        // 01:00-03:00 span is left out.
        assertEquals("6.0", pillowActivity.tvPillowSleepTime.getText().toString());
        assertEquals("1", pillowActivity.tvPillowStopNum.getText().toString());
        assertEquals(2, PillowActivity.connectState);

        pillowActivity.findViewById(R.id.data_line_pillow).performClick();
        Intent started = shadowOf(pillowActivity).getNextStartedActivity();
        PillowDataActivity data = Robolectric.buildActivity(PillowDataActivity.class, started).setup().get();
        TextView list = data.findViewById(R.id.tv_pillow_data_list);
        // The list holds only today's sleep span, so the record from yesterday is filtered out
        // here too.
        assertEquals("01:00-07:00\n", list.getText().toString());
        data.findViewById(R.id.tv_pillow_data_snore).performClick();
        idle(0); // lets butterknife's debounce re-enable clicks for the next test
        assertEquals("02:00-02:10\n", list.getText().toString());

        controller.destroy();
        // After destroy, no receiver for the GATT-connected action may remain registered.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("action_gatt_connected")).isEmpty());
    }

    @Test
    public void settingsShowStatusAndWritesAreAcknowledged() {
        connectAndSync();
        // The settings screen is opened after the sync so that it works with the connected pillow;
        // one second of looper time lets it read the status.
        PillowSettingActivity settings = Robolectric.buildActivity(PillowSettingActivity.class).setup().get();
        idle(1000);
        // The expected 50, breathing mode and green are the status the connected pillow reports
        // back.
        assertEquals(50, settings.seekBar.getProgress());
        assertTrue(settings.rb_Breath.isChecked());
        assertTrue(settings.rb_Green.isChecked());
        // showing the pillow's status sends it no night-light command
        assertTrue(shadowOf(settings).getBroadcastIntents().stream().noneMatch(i -> "action_night_light".equals(i.getAction())));

        settings.seekBar.setProgress(90);
        // SeekBar.setProgress only reports onProgressChanged, so onStopTrackingTouch is called by
        // hand to trigger the write.
        shadowOf(settings.seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(settings.seekBar);
        idle(1000);
        // Progress 90 arrives at the pillow as sensitivity 1, and the toast confirms the write was
        // acknowledged.
        assertEquals(1, pillow.sensitivity);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // Each radio tap is followed by a second of looper time, so its write is acknowledged
        // before the next tap.
        settings.rb_Always.performClick();
        idle(1000);
        settings.rb_Yellow.performClick();
        idle(1000);
        // The expected bytes reflect both the always-on mode and the yellow colour, so the colour
        // write keeps the mode set just before it.
        assertArrayEquals(new byte[]{1, (byte) 0xFF, (byte) 0xFF, 0}, pillow.nightLight);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Returns local midnight today in epoch seconds; milliseconds are zeroed so the division
     * leaves no remainder.
     */
    private static long todayMidnightSeconds() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000;
    }

    /**
     * Advances the main looper's clock by millis and runs every task due by then; a value of 0
     * runs only what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
