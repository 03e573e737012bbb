/*
 * Tests the weight measuring screen end to end. A FakeBleDevice A3 fat scale advertises, the
 * screen is started and its start button pressed, and the scale runs a pairing exchange before it
 * sends weight frames. Each test checks the figures on screen, the uploads the TestBackend rule
 * received and the status line; one test first goes through the basic info setup and the main
 * screen to reach the weight screen as a new user. setUp fixes the user's height, so BMI follows
 * from the weight alone, and tearDown releases the BLE manager shared with the app.
 */
package com.calrovia.ble;

import static com.calrovia.ble.FakeBleDevice.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.message.MediaPlayerService;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.BaseInfoActivity;
import com.elvitec.android.aoyahealth.activity.LSWeightMeasureActivity;
import com.elvitec.android.aoyahealth.activity.MainActivity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.mimc.db.MIMCContactsDao;
import com.elvitec.android.aoyahealth.utils.AppConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;
import java.util.UUID;

import backend.TestBackend;

/** LSWeightMeasureActivity pairs a shadow A3 fat scale, shows its reading's figures and uploads them. */
@RunWith(RobolectricTestRunner.class)
public class LSWeightMeasureTest {

    /**
     * The scale's measurement characteristic: pairing frames and readings both arrive as
     * indications on it.
     */
    static final UUID MEASURE = UUID.fromString("00002a9d-0000-1000-8000-00805f9b34fb");

    @Rule
    public final TestBackend backend = new TestBackend();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaPlayerService music = Robolectric.setupService(MediaPlayerService.class);
        // As in BleManagerTest, bindService for MediaPlayerService gets this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MediaPlayerService.class), music.onBind(null));
        // Location permission and the BLE feature are in place before the screen starts scanning.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Height 175: a 70.5 kg reading then gives a BMI of 70.5 / 1.75² ≈ 23.02, shown as "23.0".
        KYunHealthApplication.getInstance().setHeight("175");
        KYunHealthApplication.getInstance().setGenderAndBirthday("1", "1990-01-01");
        KYunHealthApplication.getInstance().setWeight("70");
    }

    @After
    public void tearDown() {
        // Releases the BleManager singleton the screen used, so no connection carries into the
        // next test.
        BleManager.getInstance().release(RuntimeEnvironment.getApplication());
    }

    /** an A3 frame: flags, weight in 0.005 kg and the impedance in ohms, least significant first */
    private static byte[] frame(double kg, int ohms) {
        // Example: 70.5 kg gives 14100 = 0x3714, sent as 0x14 0x37, and 500 ohms is sent as 0xF4
        // 0x01; only the low 16 bits of each are kept, so weights above 327.675 kg would wrap.
        int raw = (int) Math.round(kg / 0.005);
        // The leading flags byte is always 0 here.
        return new byte[] {0, (byte) raw, (byte) (raw >> 8), (byte) ohms, (byte) (ohms >> 8)};
    }

    private FakeBleDevice scale;
    private LSWeightMeasureActivity activity;

    /** an A3 fat scale advertises; the screen starts as EveryDayFragment starts it (last reading as extra) */
    private void startScreen() {
        startScreen(new Intent(RuntimeEnvironment.getApplication(), LSWeightMeasureActivity.class)
                .putExtra("weight", new EveryDayEntity.WeightBean("20.0", "22.9", "1400", "36", "", "8", "75.0", "", "55.0", "70.0", "4")));
    }

    private void startScreen(Intent intent) {
        // An A3 fat scale named LS203-B: the indicating measurement characteristic and two written
        // characteristics in the A3 service.
        scale = new FakeBleDevice("C0:00:00:00:00:31", "LS203-B")
                .characteristic(BleUuids.A3_SERVICE_UUID, MEASURE, BluetoothGattCharacteristic.PROPERTY_INDICATE)
                .characteristic(BleUuids.A3_SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(BleUuids.A3_SERVICE_UUID, BleUuids.DATA_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE);
        // Queued before the activity starts, so the scan that the start button begins finds it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(scale.advertisement());
        // setup() brings the activity to resumed before the button is clicked.
        activity = Robolectric.buildActivity(LSWeightMeasureActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_completeness).performClick(); // 开始: scan, then pair the scale
        // Runs the scan and connection work the click posted.
        idle();
    }

    /** Pairing: the scale's password and random number; the screen confirms user 1; the scale ends the link. */
    private void pair() {
        scale.notify(MEASURE, new byte[] {(byte) 0xA0, 1, 2, 3, 4});
        scale.notify(MEASURE, new byte[] {(byte) 0xA1, 5, 6, 7, 8});
        scale.disconnect();
    }

    @Test
    public void readingIsShownUploadedAndALargeChangeAsksFirst() throws Exception {
        startScreen();
        pair();
        // After the scale ends the link, the status line must show the connecting text.
        assertEquals("正在连接设备...", text(R.id.ky_physique_bluetooth_device_comment));

        scale.notify(MEASURE, frame(70.5, 500));
        TestBackend.await(() -> !backend.records().isEmpty());

        // 70.5 kg shows as "70.5" and, at height 175, BMI as "23.0".
        assertEquals("70.5", text(R.id.weight_num));
        assertEquals("23.0", text(R.id.bmi_num));
        Map<String, String> upload = backend.records().get(0);
        assertEquals("70.5", upload.get("weight"));
        // The uploaded body fat and basal metabolism must be the figures on screen, whatever their
        // values.
        assertEquals(text(R.id.fat_num), upload.get("bf"));
        assertEquals(text(R.id.metabolic_num), upload.get("bmr"));

        scale.notify(MEASURE, frame(84.6, 480)); // 20% above the stored 70.5
        // The large change opens a dialog and holds the upload: still one record.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, backend.records().size());
        // Confirming sends the second reading.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        TestBackend.await(() -> backend.records().size() == 2);
        assertEquals("84.6", backend.records().get(1).get("weight"));
    }

    /** A new user gives basic info, then weighs from the everyday card, before any reading: the scale gets the given weight. */
    @Test
    public void newUsersFirstReadingFromTheEverydayCard() throws Exception {
        new MIMCContactsDao(RuntimeEnvironment.getApplication()).createTable("u1"); // as a login does
        // Stores "LSFit" under BIND_FAT_DEVICE_TYPE before the basic info flow starts.
        KYunHealthApplication.getInstance().savePreference(RuntimeEnvironment.getApplication(), AppConstants.BIND_FAT_DEVICE_TYPE, "LSFit");
        BaseInfoActivity info = Robolectric.setupActivity(BaseInfoActivity.class); // as a first login opens it
        // Starts the first-time flow; the three clicks below accept the default values.
        info.findViewById(R.id.basic_info_first).performClick();
        for (int i = 0; i < 3; i++) { // birthday, height, weight 60.0 (the defaults), done
            info.findViewById(R.id.basic_info_next_btn).performClick();
        }
        // Waits until BaseInfoActivity has started its next activity, whose intent then starts
        // MainActivity.
        TestBackend.await(() -> shadowOf(info).peekNextStartedActivity() != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        TestBackend.await(() -> "小明".equals(KYunHealthApplication.getInstance().getNickName())); // the profile is in
        // Opens the record view; idle lets it build before the weight card is polled.
        main.findViewById(R.id.btn_main_record).performClick();
        idle();
        // With no reading yet, the card must show the not-measured text before it is tapped.
        TestBackend.await(() -> "未测".equals(text(main, R.id.tv_weight)));
        main.findViewById(R.id.ky_home_list_item_weight_content_layout).performClick();

        // The intent the weight card started replaces the default one with its WeightBean extra.
        startScreen(shadowOf(main).getNextStartedActivity());
        pair();
        scale.notify(MEASURE, frame(60.5, 500));
        TestBackend.await(() -> !backend.records().isEmpty());
        assertEquals("60.5", text(R.id.weight_num));
        // The uploaded body fat must match the figure on screen for this first reading too.
        assertEquals(text(R.id.fat_num), backend.records().get(0).get("bf"));
    }

    /** A reading without resistance (socks on) asks for another and uploads nothing. */
    @Test
    public void readingWithoutResistanceAsksAgain() throws Exception {
        startScreen();
        pair();

        // 0 ohms: the frame carries no impedance.
        scale.notify(MEASURE, frame(70.5, 0));
        Thread.sleep(300); // an upload would have reached the backend by now
        assertTrue(backend.records().isEmpty());
        // The status line asks the user to adjust position and measure again.
        assertEquals("请调整位置重新测量", text(R.id.ky_physique_bluetooth_device_comment));
    }

    @Test
    public void failedPairingCanBeRestarted() {
        startScreen();
        scale.notify(MEASURE, new byte[] {(byte) 0xA0, 1, 2, 3, 4});
        scale.notify(MEASURE, new byte[] {(byte) 0xA0, 1, 2, 3, 4}); // out of turn: the scale ends the pairing

        // The status line reports the failed pairing, and the button reads the start text again.
        assertEquals("配对失败,请重试", text(R.id.ky_physique_bluetooth_device_comment));
        assertEquals("开始", text(R.id.tv_completeness));
        // Pressing it again restarts, and the status line shows the pairing text.
        activity.findViewById(R.id.tv_completeness).performClick();
        idle();
        assertEquals("设备正在配对...", text(R.id.ky_physique_bluetooth_device_comment));
    }

    private String text(int id) {
        return text(activity, id);
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the screen's layout.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
