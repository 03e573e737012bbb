/*
 * Robolectric tests drive the BleManager singleton against FakeBleDevice scales and a DFU target,
 * checking what the SDK reports through its callbacks and what it writes to each characteristic.
 * Before each test, init binds MediaPlayerService, enables the shadow adapter and requires
 * manager.init to succeed; after each test, the manager is released and pending work is run.
 * Frames the app wrote are turned back into plain payloads by payload, which decodes them with a
 * CipherCodec keyed by the MAC address. connectedScale first makes one scale the measure device
 * with a callback that collects into measured, and only then do tests send settings or notify
 * data.
 */
package com.calrovia.ble;

import static com.calrovia.ble.FakeBleDevice.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.ComponentName;
import android.os.Looper;

import com.calrovia.ble.bean.CalculationResult;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CalculationType;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.DeviceCategory;
import com.calrovia.ble.bean.enums.DeviceType;
import com.calrovia.ble.bean.enums.RegisterState;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bean.enums.WeightUnit;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.message.MediaPlayerService;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.CipherCodec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The SDK's public surface against shadow A6 scales. */
@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {

    /**
     * This indicate characteristic carries the scale's frames to the app. It is not a BleUuids
     * constant, so the test names it and uses it both to set up the fake and to notify.
     */
    static final UUID NOTIFY = UUID.fromString("0000a604-0000-1000-8000-00805f9b34fb");

    /**
     * getInstance returns a shared manager, so each test's init and release act on the same
     * object.
     */
    private final BleManager manager = BleManager.getInstance();

    @Before
    public void init() {
        // the host starts the music service the SDK binds
        MediaPlayerService music = Robolectric.setupService(MediaPlayerService.class);
        // Robolectric routes a bindService call for this component to the real service's binder.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), MediaPlayerService.class), music.onBind(null));
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // init must report success before any test goes on.
        assertTrue(manager.init(RuntimeEnvironment.getApplication()));
    }

    @After
    public void release() {
        manager.release(RuntimeEnvironment.getApplication());
        // This runs the work that release left queued before the next test starts.
        idle();
    }

    private static FakeBleDevice scale(String mac) {
        // The fake is an A6 scale advertising as LS202-B, with write, ack and auth characteristics
        // the app writes to and NOTIFY for indications.
        return new FakeBleDevice(mac, "LS202-B")
                .characteristic(BleUuids.SERVICE_UUID, BleUuids.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(BleUuids.SERVICE_UUID, BleUuids.ACK_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(BleUuids.SERVICE_UUID, BleUuids.AUTH_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE)
                .characteristic(BleUuids.SERVICE_UUID, NOTIFY, BluetoothGattCharacteristic.PROPERTY_INDICATE);
    }

    private static LsDeviceInfo info(String mac) {
        LsDeviceInfo info = new LsDeviceInfo();
        info.setMacAddress(mac);
        // The broadcast ID is the MAC without colons; for example, C0:00:00:00:00:04 gives
        // C00000000004, the ID the pairing test sends back.
        info.setBroadcastID(mac.replace(":", ""));
        info.setProtocolType("A6");
        info.setDeviceType("02");
        return info;
    }

    /** the payload of a frame the app wrote to the scale */
    private static byte[] payload(String mac, byte[] frame) {
        // The list is final so the anonymous callback can add to it. decode hands decoded packages
        // to the callback, and the other arguments are null.
        final List<String> data = new ArrayList<String>();
        new CipherCodec(mac, new CipherCallback() {
            @Override
            public void onReceiveDataPackage(String m, DataPackage packet) {
                data.add(packet.getData());
            }
        }).decode(null, frame, null);
        // Only the first package's hex is used; a frame that yields no package throws
        // IndexOutOfBoundsException here.
        return com.calrovia.ble.util.ByteUtils.hexToBytes(data.get(0));
    }

    /**
     * JUnit makes a new test instance per test, so each test starts with an empty list.
     */
    private final List<Object> measured = new ArrayList<Object>();

    /** a scale whose data session stands: it is the measure device and data receiving is on */
    private FakeBleDevice connectedScale(String mac) {
        FakeBleDevice scale = scale(mac);
        // The list is cleared, then isBound is given the scale's info before register starts the
        // data session.
        manager.removeAll(null);
        manager.isBound(info(mac));
        manager.register(new MeasureCallback() {
            @Override
            public void onExtraData(Object data, CommandType2 type, String device) {
                measured.add(data);
            }
        });
        // After idle the connection must be finished, which getProfile reports as
        // CONNECTED_SUCCESS.
        idle();
        assertEquals(com.calrovia.ble.bean.enums.ConnectionStatus.CONNECTED_SUCCESS, manager.getProfile(mac));
        return scale;
    }

    @Test
    public void searchReportsAnAdvertisingScale() {
        FakeBleDevice scale = scale("C0:00:00:00:00:01");
        // The shadow scanner hands this result to the scan the manager starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(scale.advertisement());
        final List<LsDeviceInfo> found = new ArrayList<LsDeviceInfo>();

        // fetchRecords starts a scan for fat scales in any category, and its true return is
        // asserted.
        assertTrue(manager.fetchRecords(new DeviceFoundCallback() {
            @Override
            public void onDeviceInfoFound(LsDeviceInfo info) {
                found.add(info);
            }
        }, Arrays.asList(DeviceType.FAT_SCALE), DeviceCategory.ALL));
        idle();

        // The scanner holds one advertisement, so exactly one callback is expected.
        assertEquals(1, found.size());
        assertEquals("C0:00:00:00:00:01", found.get(0).getMacAddress());
        assertEquals("LS202-B", found.get(0).getDeviceName());
        assertEquals("A6", found.get(0).getProtocolType());
    }

    @Test
    public void settingIsWrittenToTheConnectedScale() {
        String mac = "C0:00:00:00:00:02";
        FakeBleDevice scale = connectedScale(mac);
        final List<String> results = new ArrayList<String>();

        // The setting is the kg unit. Success comes back through onString with the device's MAC.
        manager.sendPacketWithTag(mac, ConfigInfo.A6_WEIGHT_SCALE_UNIT, WeightUnit.UNIT_KG, new ErrorCallback() {
            @Override
            public void onString(String device) {
                results.add(device);
            }
        });
        idle();

        List<byte[]> writes = scale.written(BleUuids.WRITE_UUID);
        // The last write is the one compared, since connecting may have written frames before it.
        // Decoded, it must equal CommandBuilder's kg packet byte for byte.
        assertArrayEquals(CommandBuilder.buildWeightUnitPacket(WeightUnit.UNIT_KG),
                payload(mac, writes.get(writes.size() - 1)));
        assertEquals(Arrays.asList(mac), results);
    }

    @Test
    public void measurementFromTheScaleReachesTheCallbackAndIsAcknowledged() {
        String mac = "C0:00:00:00:00:03";
        FakeBleDevice scale = connectedScale(mac);

        // The frame is encoded by a codec keyed by the same MAC, so the manager decodes it as
        // coming from this scale. An empty callback is enough because only encode is used.
        scale.notify(NOTIFY, new CipherCodec(mac, new CipherCallback() { }).encode(new byte[] {(byte) 0xC3, 0x10, 0x27}));

        // Exactly one measurement arrives, as WeightData_A3 carrying the scale's MAC, and exactly
        // one write goes to ACK_UUID.
        assertEquals(1, measured.size());
        assertEquals(mac, ((WeightData_A3) measured.get(0)).getMacAddress());
        assertEquals(1, scale.written(BleUuids.ACK_UUID).size());
    }

    /** A scale that never answers: once the connect attempt times out, the session connects again. */
    @Test
    public void silentScaleIsConnectedAgainAfterTheTimeout() {
        String mac = "C0:00:00:00:00:07";
        manager.removeAll(null);
        manager.isBound(info(mac));
        // The callback is empty because this test only counts connect attempts.
        manager.register(new MeasureCallback() { });
        idle();
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // This counts the Gatt objects made for the device so far; each connectGatt on the shadow
        // device adds one.
        int attempts = shadowOf(scale).getBluetoothGatts().size();

        // The main looper's clock moves forward 31 seconds while the device stays silent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        // A larger count shows that a new connect was made.
        assertTrue(shadowOf(scale).getBluetoothGatts().size() > attempts);
    }

    @Test
    public void pairingAsksForTheDeviceIdAndWritesTheAnswer() {
        final String mac = "C0:00:00:00:00:04";
        FakeBleDevice scale = scale(mac);
        final List<CommandType2> requests = new ArrayList<CommandType2>();

        // connect must return true. The callback answers the device-ID request at once with ID
        // C00000000004 and NORMAL_UNREGISTER.
        assertTrue(manager.connect(info(mac), new DeviceCallback() {
            @Override
            public void onRequest(String device, CommandType2 type, Object data) {
                requests.add(type);
                manager.sendRegisterState(device, "C00000000004", RegisterState.NORMAL_UNREGISTER);
            }
        }));
        idle();

        // There must be exactly one request, for the device ID. The first frame written must hold
        // the register packet built from that same ID and state.
        assertEquals(Arrays.asList(CommandType2.CMD_DEVICE_ID), requests);
        assertArrayEquals(CommandBuilder.buildRegisterDevicePacket("C00000000004", RegisterState.NORMAL_UNREGISTER),
                payload(mac, scale.written(BleUuids.WRITE_UUID).get(0)));
    }

    @Test
    public void firmwareFileIsSentInTheUpgradePackets() throws Exception {
        String mac = "C0:00:00:00:00:06";
        // The DFU target has a control point that is written and notifies, plus a packet
        // characteristic that is written without response.
        FakeBleDevice dfu = new FakeBleDevice(mac, "DfuTarg")
                .characteristic(BleUuids.DFU_SERVICE_UUID, BleUuids.DFU_CONTROL_POINT_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY)
                .characteristic(BleUuids.DFU_SERVICE_UUID, BleUuids.DFU_PACKET_UUID,
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        // Bytes 0 to 49 make every byte of the image distinct, so a byte dropped, repeated or
        // moved breaks the comparison below.
        byte[] image = new byte[50];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) i;
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "MODEL_2_V1.img");
        Files.write(file.toPath(), image);
        final List<UpgradeState> results = new ArrayList<UpgradeState>();

        manager.uploadFile(mac, file, new TransferListener() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onComplete(String device, UpgradeState state, int code) {
                results.add(state);
            }
        });
        // The parse thread runs outside Robolectric's looper. Only real time lets it finish before
        // idle runs what it posted.
        Thread.sleep(300); // the file is parsed on its own thread
        idle();
        // the device answers start, receive-image (0x10 0x01), the image (0x10 0x03) and validate (0x10 0x04)
        dfu.notify(BleUuids.DFU_CONTROL_POINT_UUID, new byte[] {0x10, 0x01, 0x01});
        dfu.notify(BleUuids.DFU_CONTROL_POINT_UUID, new byte[] {0x10, 0x03, 0x01});
        dfu.notify(BleUuids.DFU_CONTROL_POINT_UUID, new byte[] {0x10, 0x04, 0x01});
        // The disconnect follows the three answers, and the upgrade result is checked only after
        // it.
        dfu.disconnect();

        ByteArrayOutputStream sent = new ByteArrayOutputStream();
        List<byte[]> packets = dfu.written(BleUuids.DFU_PACKET_UUID);
        for (byte[] packet : packets.subList(1, packets.size())) { // the first carries the image size
            sent.write(packet);
        }
        // The remaining packets, joined in order, must equal the image exactly.
        assertArrayEquals(image, sent.toByteArray());
        // onComplete must have been called exactly once, with UPGRADE_SUCCESS.
        assertEquals(Arrays.asList(UpgradeState.UPGRADE_SUCCESS), results);
    }

    @Test
    public void settingsAreRefusedAfterRelease() {
        // Releasing inside the test puts the manager in its released state before the write;
        // @After then releases it a second time.
        manager.release(RuntimeEnvironment.getApplication());
        final List<Integer> errors = new ArrayList<Integer>();

        manager.sendPacketWithTag("C0:00:00:00:00:05", ConfigInfo.A6_WEIGHT_SCALE_UNIT, WeightUnit.UNIT_KG, new ErrorCallback() {
            @Override
            public void onInt(int code) {
                errors.add(code);
            }
        });

        // The refusal arrives through onInt as -2 without any idle, so it happens during the call
        // itself.
        assertEquals(Arrays.asList(-2), errors);
    }

    @Test
    public void bodyCompositionFromWeightAndResistance() {
        // BMI matches 70 / 1.75² = 70 / 3.0625 ≈ 22.86, so 70 and 1.75 act as weight and height.
        // The other values are compared to a tolerance of 0.01, or 0.1 for metabolism.
        CalculationResult result = manager.calculate(CalculationType.BODY_FAT, 70, 1.75, 30, 500, true);

        assertEquals(22.86, result.getBmi(), 0.01);
        assertEquals(19.12, result.getBodyFatRatio(), 0.01);
        assertEquals(54.46, result.getBodyWaterRatio(), 0.01);
        assertEquals(76.65, result.getMuscleMassRatio(), 0.01);
        assertEquals(7.50, result.getVisceralFatLevel(), 0.01);
        assertEquals(1592.9, result.getBasalMetabolism(), 0.1);
        // With the fifth argument 0 instead of 500, calculate returns null rather than a result.
        assertNull(manager.calculate(CalculationType.BODY_FAT, 70, 1.75, 30, 0, true));
    }
}
