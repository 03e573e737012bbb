/*
 * Runs BLE searches and upgrade searches by turning start, stop, platform results, failures and
 * timeouts into messages for one ScanHandler on the main looper, which calls back into the
 * package-private methods here. Each advertisement is stored by address and converted by
 * toDeviceInfo. It is then passed to the search callback when its type matches, and to
 * CallServiceChecker when its address is watched or nothing is registered. scanMode, the callbacks
 * and the result map are shared between the public calls and the handler, and the callbacks are
 * always stored before the start message is posted.
 */
package com.calrovia.ble.scan;

import android.bluetooth.le.ScanCallback;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;

import com.calrovia.ble.DeviceFoundCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.ScanResult;
import com.calrovia.ble.bean.enums.DeviceType;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.ScanMode;
import com.calrovia.ble.callback2.BleCallback;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.dispatch.CallServiceChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 扫描管理: 开始、取消扫描 (ScanHandler 在主线程上执行), 把扫描结果变成 LsDeviceInfo 交给搜索回调与
 * 数据接收服务, 升级扫描交给升级回调; 扫描不到结果时重启扫描.
 */
public class ConnectionRegistry extends ScanMessageCodes {

    /** a search with no result for this long counts as "no scan response" */
    static final long NO_RESPONSE_DELAY = 10000L;

    /**
     * Created lazily in getInstance under the class lock.
     */
    private static ConnectionRegistry instance;

    /**
     * Read by resetScan to restart in the same mode, and by scheduleTimeoutTasks to decide whether
     * the upgrade timeout applies.
     */
    ScanMode scanMode = ScanMode.SCAN_FOR_SYNC;
    List scanAddresses = new ArrayList();
    int scanStartCount;
    int syncScanFlag;
    boolean scanStarted;
    BleCallback upgradeScanCallback;
    long upgradeScanTimeout;
    /**
     * Copies the device, RSSI, raw record bytes (null when there is no record) and service UUIDs
     * into a ScanResult and hands it to the handler; a failure carries only its code.
     */
    final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, android.bluetooth.le.ScanResult result) {
            Message msg = handler.obtainMessage();
            msg.arg1 = resultCode;
            msg.obj = new ScanResult(result.getDevice(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes(), serviceUuids(result));
            handler.sendMessage(msg);
        }

        @Override
        public void onScanFailed(int errorCode) {
            Message msg = handler.obtainMessage();
            msg.arg1 = failureCode;
            handler.sendMessage(msg);
        }
    };

    /**
     * Because of the main looper, message handling and the delayed timeout tasks all run on the
     * main thread.
     */
    private final ScanHandler handler = new ScanHandler(this, Looper.getMainLooper());
    private final Runnable upgradeTimeoutTask = new UpgradeScanTimeoutTask(this);
    private final Runnable noResponseTask = new Runnable() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            msg.arg1 = timeoutCode;
            handler.sendMessage(msg);
        }
    };
    private DeviceFoundCallback foundCallback;
    private List<DeviceType> deviceTypes;
    /**
     * Keyed by address, so a newer advertisement from the same device replaces the older one.
     */
    private final Map<String, ScanResult> results = new HashMap<String, ScanResult>();
    /** addresses the data service watches for */
    private final List<String> scanDevices = new ArrayList<String>();

    private ConnectionRegistry() {
    }

    public static synchronized ConnectionRegistry getInstance() {
        if (instance == null) {
            instance = new ConnectionRegistry();
        }
        return instance;
    }

    /**
     * Returns an empty list, never null, when the record or its UUID list is missing.
     */
    private static List<java.util.UUID> serviceUuids(android.bluetooth.le.ScanResult result) {
        List<java.util.UUID> uuids = new ArrayList<java.util.UUID>();
        if (result.getScanRecord() != null && result.getScanRecord().getServiceUuids() != null) {
            for (ParcelUuid uuid : result.getScanRecord().getServiceUuids()) {
                uuids.add(uuid.getUuid());
            }
        }
        return uuids;
    }

    /** searches for devices of the given types (all when null or empty) */
    public boolean startScan(DeviceFoundCallback callback, List<DeviceType> types) {
        // When Bluetooth is off this returns false without touching the stored callback or types.
        if (!BluetoothManager2.getInstance().isEnabled()) {
            return false;
        }
        foundCallback = callback;
        deviceTypes = types;
        startScan(ScanMode.SCAN_FOR_SYNC);
        return true;
    }

    /** searches for a device in upgrade mode; the callback hears of results or the timeout */
    public void startUpgradeScan(BleCallback callback, long timeout) {
        // foundCallback is not cleared here, so a callback from an earlier search still hears of
        // devices found by the upgrade search.
        upgradeScanCallback = callback;
        upgradeScanTimeout = timeout;
        startScan(ScanMode.SCAN_FOR_UPGRADE);
    }

    private void startScan(ScanMode mode) {
        scanMode = mode;
        Message msg = handler.obtainMessage();
        msg.arg1 = startCode;
        handler.sendMessage(msg);
    }

    public void stopScan() {
        // These are cleared at once, so results already queued on the handler are not reported to
        // either callback.
        scanStarted = false;
        foundCallback = null;
        upgradeScanCallback = null;
        Message msg = handler.obtainMessage();
        msg.arg1 = clearCode;
        handler.sendMessage(msg);
    }

    /**
     * Both checks are needed: stopScan clears the flag, and Bluetooth may have been switched off
     * since the scan started.
     */
    boolean isScanEnabled() {
        return scanStarted && BluetoothManager2.getInstance().isEnabled();
    }

    /** starts the scan afresh after a failure or a long silence */
    void resetScan() {
        // Does nothing after stopScan or once Bluetooth is off, so a late failure or timeout does
        // not revive a stopped search.
        if (isScanEnabled()) {
            startScan(scanMode);
        }
    }

    void scheduleTimeoutTasks() {
        // With upgradeScanTimeout 30000 in upgrade mode, the no-response task fires after 10 s and
        // the upgrade timeout after 30 s. A timeout of 0 or less schedules no upgrade timeout.
        handler.postDelayed(noResponseTask, NO_RESPONSE_DELAY);
        if (scanMode == ScanMode.SCAN_FOR_UPGRADE && upgradeScanTimeout > 0) {
            handler.postDelayed(upgradeTimeoutTask, upgradeScanTimeout);
        }
    }

    void removeTimeoutTasks() {
        // Removing a task that was never posted has no effect.
        handler.removeCallbacks(noResponseTask);
        handler.removeCallbacks(upgradeTimeoutTask);
    }

    /** a device found in a search: reported to the search callback and the data service */
    void handleScanResult(ScanResult scan) {
        // Stored and cached even when the protocol is unknown, so getScanResult works for any
        // advertised device.
        results.put(scan.getAddress(), scan);
        BluetoothManager2.getInstance().cacheDevice(scan.getDevice());
        LsDeviceInfo device = toDeviceInfo(scan);
        if (foundCallback != null && device != null && matches(device)) {
            foundCallback.onDeviceFound(scan.getDevice());
            foundCallback.onDeviceInfoFound(device);
        }
        // This is independent of foundCallback. With no registered addresses every recognised
        // device goes to the data service; once one is registered, only registered ones do.
        if (device != null && (scanDevices.isEmpty() || scanDevices.contains(scan.getAddress()))) {
            CallServiceChecker.getInstance().onScanResult(device);
        }
    }

    private boolean matches(LsDeviceInfo device) {
        if (deviceTypes == null || deviceTypes.isEmpty()) {
            return true;
        }
        // Any other code, including an unset one, maps to UNKNOWN, so the device passes only when
        // UNKNOWN was requested.
        DeviceType type = "01".equals(device.getDeviceType()) ? DeviceType.WEIGHT_SCALE
                : "02".equals(device.getDeviceType()) ? DeviceType.FAT_SCALE
                : "04".equals(device.getDeviceType()) ? DeviceType.PEDOMETER : DeviceType.UNKNOWN;
        return deviceTypes.contains(type);
    }

    /**
     * The device's record from its advertisement: the protocol from the advertised services, the
     * device type from the protocol ("01" weight scale, "02" fat scale, "04" pedometer), the broadcast
     * id is the address without colons. null for a device of no known protocol.
     */
    static LsDeviceInfo toDeviceInfo(ScanResult scan) {
        ProtocolType protocol = DeviceCommandPolicy.getInstance().getProtocolType(scan.getServiceUuids());
        if (protocol == null) {
            return null;
        }
        LsDeviceInfo device = new LsDeviceInfo();
        device.setMacAddress(scan.getAddress());
        device.setDeviceName(scan.getName());
        device.setProtocolType(protocol.toString());
        // For example, "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
        device.setBroadcastID(scan.getAddress().replace(":", ""));
        switch (protocol) {
            case A2:
            case WECHAT_WEIGHT_SCALE:
                device.setDeviceType("01");
                break;
            case A3:
            case A3_1:
            case A3_3:
            case A6:
            case GENERIC_FAT:
                device.setDeviceType("02");
                break;
            case A5:
            case WECHAT_PEDOMETER:
            case WECHAT_CALL_PEDOMETER:
                device.setDeviceType("04");
                break;
            // Other protocols leave the device type unset.
            default:
                break;
        }
        return device;
    }

    public ScanResult getScanResult(String mac) {
        return results.get(mac);
    }

    /** the data service watches for this device */
    public void register(String mac) {
        // null and duplicate addresses are ignored.
        if (mac != null && !scanDevices.contains(mac)) {
            scanDevices.add(mac);
        }
    }

    public void remove(String mac) {
        // scanAddresses is left untouched here, unlike in updateScanDevice.
        scanDevices.remove(mac);
        results.remove(mac);
    }

    /** the device's next advertisement counts as new */
    public void updateScanDevice(String mac) {
        results.remove(mac);
        scanAddresses.remove(mac);
    }

    public void clear() {
        // Empties the watch list, so afterwards every recognised device reaches the data service
        // again.
        scanDevices.clear();
        results.clear();
        scanAddresses.clear();
    }
}
