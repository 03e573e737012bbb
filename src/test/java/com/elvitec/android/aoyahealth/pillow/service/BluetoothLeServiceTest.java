/*
 * Runs the pillow BluetoothLeService against FakePillow, with broadcasts as the only way in and
 * out. Before each test, the service is started, told by broadcast to connect to a shadow device,
 * and the fake pillow is attached to the gatt the service opened. Queries check that each reply
 * comes back under its own success action. The history test queues a record, starts a sync, pushes
 * a snore record and finish frames directly, and checks the broadcasts, the stored rows and
 * PillowActivity.isSyncing.
 */
package com.elvitec.android.aoyahealth.pillow.service;

import static com.elvitec.android.aoyahealth.pillow.FakePillow.frame;
import static com.elvitec.android.aoyahealth.pillow.FakePillow.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.elvitec.android.aoyahealth.activity.PillowActivity;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.pillow.FakePillow;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecord;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The service against a shadow pillow: requests go out as frames, device frames come back as broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BluetoothLeServiceTest {

    private Application app;
    private final FakePillow pillow = new FakePillow();

    @Before
    public void connectShadowPillow() {
        app = RuntimeEnvironment.getApplication();
        // startCommand lets the service register the receivers the broadcasts below depend on.
        Robolectric.buildService(BluetoothLeService.class).create().startCommand(0, 1);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The service reads the device from the "ble_devices" extra.
        app.sendBroadcast(new Intent("action_connect_ble").putExtra("ble_devices", device));
        // Idling lets the service open its gatt before pillow.connect() looks it up.
        idle(0);
        pillow.connect(device);
        idle(0);
    }

    /** The builder's request codes and the service's reply routing share one table. */
    @Test
    public void eachQueryIsAnsweredUnderItsOwnAction() {
        String[] queries = {"action_self_check", "action_status_info", "action_product_uid", "action_firmware_version"};
        for (String query : queries) {
            app.sendBroadcast(new Intent(query));
            // 100 ms of looper time covers the posted reply and any short delay the service adds
            // before broadcasting.
            idle(100);
            assertEquals(query + "_success", lastBroadcast().getAction());
        }
    }

    @Test
    public void historyRecordsAreStoredPerNoonDay() {
        // Sleep from 13:00 on the 14th to 03:00 on the 16th: split at noon of the 15th.
        long start = seconds(14, 13), noon15 = seconds(15, 12), end = seconds(16, 3);
        // Sent only after the history request, because FakePillow hands out records one per
        // code-12 request.
        pillow.records.add(record(1, start, end));
        app.sendBroadcast(new Intent("action_history_data").putExtra("history_data_param", (byte) 1));
        idle(100);
        // Still true after the record, since only a finish frame ends the sync.
        assertTrue(PillowActivity.isSyncing);
        assertEquals("action_receive_history_data_success", lastBroadcast().getAction());
        DataBaseManager db = DataBaseManager.getInstance();
        // Days run from noon to noon: the 14th gets 13:00 on the 14th to noon on the 15th, and the
        // 15th gets the rest, up to 03:00 on the 16th.
        List<SleepRecord> day14 = db.selectPillowSleep("2019-03-14");
        List<SleepRecord> day15 = db.selectPillowSleep("2019-03-15");
        assertEquals(1, day14.size());
        assertEquals(noon15, day14.get(0).getEndTime());
        assertEquals(1, day15.size());
        assertEquals(end, day15.get(0).getEndTime());

        // Snore span: start, average, end.
        long snore = seconds(14, 23);
        // Pushed directly, with no request. Its start, 23:00 on the 14th, is after noon, so it is
        // stored under the 14th, and the duration read back is the middle value 5, not the
        // 600-second span.
        pillow.send(record(2, snore, 5, snore + 600));
        assertEquals(5, db.selectPillowSnore("2019-03-14").get(0).getDuration());

        // A finish frame with a bad checksum is a failure, not the end of the sync.
        byte[] badFinish = frame(12, new byte[]{0, 0});
        // Adding one to the checksum byte makes it mismatch the content, so the frame must be
        // rejected.
        badFinish[badFinish.length - 2]++;
        pillow.send(badFinish);
        assertEquals("action_receive_history_data_failed", lastBroadcast().getAction());
        pillow.send(frame(12, new byte[]{0, 0}));
        assertEquals("action_receive_history_data_finish", lastBroadcast().getAction());
        assertFalse(PillowActivity.isSyncing);
    }

    /**
     * clear() zeroes the minutes, seconds and milliseconds; the time is read in the default time
     * zone.
     */
    private static long seconds(int day, int hour) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(2019, Calendar.MARCH, day, hour, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    private Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast, from any sender, including those the test sent itself.
        return sent.get(sent.size() - 1);
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward and runs every task due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
