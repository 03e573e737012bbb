/*
 * Exercises the band-binding screens and ClingSyncManager over Robolectric's Bluetooth shadows,
 * with TestBackend recording bindings and uploads. offerBand plays the band's side: it answers the
 * single LE scan, waits for the app to open a GATT connection, offers a service with notify and
 * write characteristics, and reports the connection. Binding and unbinding are checked through the
 * newest binding record, the application's bound flag, and which radio and action views the
 * binding screen shows after it resumes. One test lets the scan run out, and one follows day data
 * from the band to SportActivity and to the chart page that HeartRateActivity loads.
 */
package com.elvitec.android.aoyahealth.cling;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.HeartRateActivity;
import com.elvitec.android.aoyahealth.activity.KYBindClingActivity;
import com.elvitec.android.aoyahealth.activity.KYBindUpJawboneActivity;
import com.elvitec.android.aoyahealth.activity.KYBindingDeviceActivity;
import com.elvitec.android.aoyahealth.activity.SportActivity;
import com.hicling.clingsdk.ClingSdk;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import backend.TestBackend;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/** A Cling (Pace) band through ClingSyncManager and the SDK stand-in: bound, synced, unbound; the UP band bound. */
@RunWith(RobolectricTestRunner.class)
public class ClingBandTest {

    @Rule
    public final TestBackend backend = new TestBackend();

    /**
     * The default adapter, enabled and switched on in setUp, which every helper uses.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
    }

    /** The band answers the scan, connects and offers its service; returns its notify characteristic. */
    private BluetoothGattCharacteristic offerBand() {
        BluetoothDevice band = adapter.getRemoteDevice("00:11:22:33:44:99");
        shadowOf(band).setName("CLING Band");
        // A scan must already be running, because getSingleLeScanCallback finds its one callback.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(band, -60, new byte[0]);
        // Idling lets the app act on the scan result by opening the GATT connection read next;
        // get(0) is that first connection.
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGatt gatt = shadowOf(band).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(ClingSdk.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(ClingSdk.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // Enabling notifications writes to the client configuration descriptor, so the notify
        // characteristic carries one.
        notify.addDescriptor(new BluetoothGattDescriptor(ClingSdk.CLIENT_CONFIG_UUID, 0));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(ClingSdk.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        // The service is added before notifyConnection, so the discovery that follows the
        // connection finds it.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).notifyConnection(band.getAddress());
        shadowOf(Looper.getMainLooper()).idle();
        return notify;
    }

    @Test
    public void paceBandIsBoundAndUnbound() throws Exception {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        ActivityController<KYBindingDeviceActivity> screen = Robolectric.buildActivity(KYBindingDeviceActivity.class).setup();
        KYBindingDeviceActivity binding = screen.get();
        // The manager gets the binding screen as its context before any tap.
        ClingSyncManager.getInstance().init(binding); // as MainActivity does at the app's start
        binding.findViewById(R.id.ky_binding_device_pace_layout).performClick();
        binding.findViewById(R.id.ky_binding_device_pace_action_bind_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(binding).getNextStartedActivity();
        // The binding screen is paused while the bind screen runs, so resuming it later stands for
        // coming back.
        screen.pause();

        KYBindClingActivity bind = Robolectric.buildActivity(KYBindClingActivity.class, open).setup().get();
        offerBand();
        // await polls until the bind screen has finished itself after binding.
        TestBackend.await(bind::isFinishing);
        // This takes the newest binding record, in case earlier ones were posted.
        Map<String, String> bound = backend.bindings().get(backend.bindings().size() - 1);
        assertEquals("CLING", bound.get("brand"));
        assertEquals("00:11:22:33:44:99", bound.get("deviceId"));
        assertTrue(app.isClingBound());
        // After resuming, the binding screen shows the bound state checked below.
        screen.resume();
        assertEquals(View.VISIBLE, binding.findViewById(R.id.ky_binding_device_pace_radio_btn).getVisibility());
        assertEquals(View.VISIBLE, binding.findViewById(R.id.ky_binding_device_pace_action_unbind_layout).getVisibility());

        binding.findViewById(R.id.ky_binding_device_pace_action_unbind_layout).performClick();
        // Confirming in the dialog sends the unbind.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_confirm).performClick();
        TestBackend.await(() -> !app.isClingBound());
        // An unbind is recorded as a binding with an empty brand.
        assertEquals("", backend.bindings().get(backend.bindings().size() - 1).get("brand"));
        assertEquals(View.VISIBLE, binding.findViewById(R.id.ky_binding_device_pace_action_bind_layout).getVisibility());
        // After unbinding, the fitband radio shows again; in upBandIsBound, a bound band leaves it
        // INVISIBLE.
        assertEquals(View.VISIBLE, binding.findViewById(R.id.ky_binding_device_fitband_radio_btn).getVisibility());
    }

    @Test
    public void upBandIsBound() throws Exception {
        ActivityController<KYBindingDeviceActivity> screen = Robolectric.buildActivity(KYBindingDeviceActivity.class).setup();
        screen.get().findViewById(R.id.ky_binding_device_up_layout).performClick();
        Intent open = shadowOf(screen.get()).getNextStartedActivity();
        screen.pause();
        KYBindUpJawboneActivity bind = Robolectric.buildActivity(KYBindUpJawboneActivity.class, open).setup().get();
        // No scan is fed here; the bind screen finishes on its own once it is bound.
        TestBackend.await(bind::isFinishing);
        // This is the first and only binding in this test.
        assertEquals("JAWBONE", backend.bindings().get(0).get("brand"));
        screen.resume();
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.ky_binding_device_up_radio_btn).getVisibility());
        assertEquals(View.INVISIBLE, screen.get().findViewById(R.id.ky_binding_device_fitband_radio_btn).getVisibility());
    }

    @Test
    public void noBandFoundIsSaid() {
        KYBindClingActivity bind = Robolectric.setupActivity(KYBindClingActivity.class);
        // Eleven seconds of looper time run past the scan limit the screen posts, and nothing
        // answered the scan.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("未找到Cling手环", ((TextView) bind.findViewById(R.id.tv_cling_status)).getText().toString());
        // A failed search leaves the band unbound.
        assertFalse(KYunHealthApplication.getInstance().isClingBound());
    }

    @Test
    public void dayDataShowsOnSportAndHeartRateScreens() throws Exception {
        // Marking the band as bound makes the sport screen's sync go through the band path.
        KYunHealthApplication.getInstance().setClingBand(true);
        SportActivity sport = Robolectric.setupActivity(SportActivity.class);
        sport.findViewById(R.id.tv_sport_press_num).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BluetoothGattCharacteristic notify = offerBand();
        // The same address as in offerBand yields the same device, and get(0) is its first
        // connection.
        BluetoothGatt gatt = shadowOf(adapter.getRemoteDevice("00:11:22:33:44:99")).getBluetoothGatts().get(0);
        assertArrayEquals(new byte[]{0x01}, shadowOf(gatt).getLatestWrittenBytes()); // day data requested
        notify.setValue(new byte[]{0x2E, 0x16, 0, 0, 75});                          // 5678 steps, 75 bpm
        // The change is delivered through the callback the app registered on that connection.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        // await polls until the sport screen reports a finished sync.
        TestBackend.await(() -> "数据同步成功！".equals(((TextView) sport.findViewById(R.id.tv_progress_tips)).getText().toString()));
        assertEquals("5678", ((TextView) sport.findViewById(R.id.tv_sport_goal_steps)).getText().toString());

        // the heart-rate screen's chart page lists the synced pulse
        HeartRateActivity heartRate = Robolectric.setupActivity(HeartRateActivity.class);
        String chart = shadowOf((WebView) heartRate.findViewById(R.id.heart_rate_web_view)).getLastLoadedUrl();
        // The chart URL is fetched over HTTP with OkHttp, and the returned page must include the
        // synced pulse of 75.
        String page = new OkHttpClient().newCall(new Request.Builder().url(chart).build()).execute().body().string();
        assertTrue(page, page.contains("heartRate: 75"));
    }
}
