/*
 * Singleton front end of the BLE SDK. init starts every subsystem; after that, searches go to
 * ConnectionRegistry, pairings and their answers to PairingManager, measure devices and data
 * sessions to CallServiceChecker, per-device settings and queued commands to PedometerCache, and
 * upgrades to UpgradeService. One SessionState field tracks what the manager is doing. Search and
 * data receiving set and clear it here, while pairing and upgrade report changes through the
 * shared PairStatusListener into handleStatusChange. Each clearing method only returns to FREE
 * from its own state, so stopping a search never wipes a pairing or upgrade state. init must run
 * first, because most calls check the initialized flag.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.CalculationResult;
import com.calrovia.ble.bean.CallMessageData;
import com.calrovia.ble.bean.ControlStatus;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.enums.BindInfo;
import com.calrovia.ble.bean.enums.CalculationType;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.DeviceCategory;
import com.calrovia.ble.bean.enums.DeviceType;
import com.calrovia.ble.bean.enums.PairedConfirmState;
import com.calrovia.ble.bean.enums.RegisterState;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.reminder.ReminderQuery;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;
import com.calrovia.ble.bloodpressure.session.PedometerConnection;
import com.calrovia.ble.bloodpressure.session.SyncDeviceConnection;
import com.calrovia.ble.callback.PairingManager;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.connection.DeviceConnection;
import com.calrovia.ble.connection.PairDeviceHandler;
import com.calrovia.ble.connection.PairingSession;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.exception.GattExceptionHandler;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.core.remote.RemoteControlHandler;
import com.calrovia.ble.core.upgrade.UpgradeService;
import com.calrovia.ble.dispatch.CallServiceChecker;
import com.calrovia.ble.scan.ConnectionRegistry;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * LsBleApi 的实现 (设置类发送见 DeviceSettingSender): 初始化蓝牙与各管理器, 扫描 (ConnectionRegistry),
 * 配对 (PairingManager), 数据接收 (CallServiceChecker), 固件升级 (UpgradeService), 体脂计算.
 * 管理器的状态 (SessionState) 由配对与升级管理器经 PairStatusListener 报来.
 */
public class BleManager extends DeviceSettingSender {

    /** the adapter state (BluetoothAdapter.STATE_*), 255 before it is known */
    public static int bluetoothState = 255;

    /**
     * Created lazily by getInstance, which is synchronized so two threads cannot build two
     * managers.
     */
    private static BleManager instance;

    /**
     * Written by fetchRecords, stop, register, isClosed and the two static hooks; read by isBusy,
     * verify and the guards of fetchRecords.
     */
    private SessionState state = SessionState.FREE;
    private Context context;
    /**
     * Kept through a pause so resume can register the same callback again; unregister only stops
     * receiving when it is given this same object.
     */
    private MeasureCallback measureCallback;
    /**
     * One listener is handed to both PairingManager and UpgradeService in init, so both report
     * their state changes to this manager.
     */
    private final PairStatusListener statusListener = new PairStatusListener(this);

    private BleManager() {
    }

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    /**
     * Reads the default adapter; a phone with no adapter stores 255, the same value bluetoothState
     * holds before any read.
     */
    public static void updateBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothState = adapter == null ? 255 : adapter.getState();
    }

    /** a scan could not start */
    static void handleError(BleManager owner, int code) {
        updateBluetoothState();
        owner.log(owner.createRecord(null, "scan error=" + code + "; bluetooth state=" + bluetoothState,
                LogMessageType.Scan_Message, null, false));
        if (owner.state == SessionState.DEVICE_SEARCH) {
            owner.state = SessionState.FREE;
        }
    }

    /**
     * Logs the old and new state before overwriting, so the log shows each transition the listener
     * reports.
     */
    static void handleStatusChange(BleManager owner, SessionState state, String reason) {
        owner.log(owner.createLog("manager state " + owner.state + " -> " + state + "; " + reason, 1));
        owner.state = state;
    }

    // ---- lifecycle

    @Override
    public boolean init(Context context) {
        // Only the application context is kept, so the long-lived singletons below never hold an
        // activity.
        this.context = context.getApplicationContext();
        // BluetoothManager2 starts first and alone decides initialized; the other managers are
        // started even when it fails.
        BluetoothManager2.getInstance().init(this.context, new DeviceEventForwarder(this));
        CallServiceChecker.getInstance().init(this.context);
        PairingManager.getInstance().init(this.context, statusListener);
        UpgradeService.getInstance().init(this.context, statusListener);
        RemoteControlHandler.getInstance().init(this.context);
        // Refreshing here gives bluetoothState a real value before the first search.
        updateBluetoothState();
        initialized = BluetoothManager2.getInstance().isInitialized();
        state = SessionState.FREE;
        return initialized;
    }

    @Override
    public void release(Context context) {
        // Tears down in order: stops the search, stops data receiving, cancels an upgrade, cancels
        // every pairing, clears the data callback, and finally marks the manager uninitialized so
        // later calls are refused.
        stop();
        isClosed();
        reset();
        PairingManager.getInstance().cancelAll();
        GattExceptionHandler.getInstance().setProtocolHandler(null);
        initialized = false;
        state = SessionState.FREE;
    }

    /** the GPS state for the devices; the password is not needed by this SDK */
    @Override
    public void setEnabled(boolean enabled, String password) {
        // Passes only the flag to the one-argument setEnabled; the password takes no part.
        setEnabled(enabled);
    }

    @Override
    public void setCallback(DataCallback callback) {
        // The callback is stored with GattExceptionHandler; release clears it again by passing
        // null.
        GattExceptionHandler.getInstance().setProtocolHandler(callback);
    }

    // ---- state

    @Override
    public SessionState getState() {
        return state;
    }

    /** BLE is supported on this phone */
    @Override
    public boolean isActive() {
        // Needs the context set by init, so it is false before init even on a BLE phone.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothManager2.getInstance().isInitialized();
    }

    /** Bluetooth is on */
    @Override
    public boolean isOpen() {
        return isReady();
    }

    /** a search is running */
    @Override
    public boolean isRunning() {
        return BluetoothManager2.getInstance().isScanning();
    }

    /** the manager is pairing, searching, receiving or upgrading */
    @Override
    public boolean isBusy() {
        return state != SessionState.FREE;
    }

    /** no firmware upgrade is running */
    @Override
    public boolean isDone() {
        return !UpgradeService.getInstance().isUpgrading();
    }

    /** the device's connection state, by broadcast id or mac; UNKNOWN without a data session */
    @Override
    public ConnectionStatus getProfile(String id) {
        // A device without a data session reports UNKNOWN without its state being asked for.
        if (CallServiceChecker.getInstance().findSession(id) == null) {
            return ConnectionStatus.UNKNOWN;
        }
        return CallServiceChecker.getInstance().getConnectionState(id);
    }

    @Override
    public boolean isConnected(LsDeviceInfo device) {
        return CallServiceChecker.getInstance().isConnected(device);
    }

    // ---- search

    /** searches for devices of the given types (DeviceType); false when Bluetooth is off or busy */
    @Override
    public boolean fetchRecords(DeviceFoundCallback callback, List types, DeviceCategory category) {
        // A search is refused before init, without a callback, with Bluetooth off, or while a
        // pairing or upgrade runs. During data receiving it is allowed and replaces DATA_RECEIVE
        // with DEVICE_SEARCH.
        if (!initialized || callback == null || !isReady() || state == SessionState.DEVICE_PAIR
                || state == SessionState.UPGRADE_FIRMWARE_VERSION) {
            return false;
        }
        // Entries that are not DeviceType are dropped silently, so a list of only other objects
        // passes an empty filter to the registry, as a null list does.
        List<DeviceType> filter = new ArrayList<DeviceType>();
        if (types != null) {
            for (Object type : types) {
                if (type instanceof DeviceType) {
                    filter.add((DeviceType) type);
                }
            }
        }
        if (!ConnectionRegistry.getInstance().startScan(callback, filter)) {
            return false;
        }
        // The state changes only after the registry accepted the scan, so a failed start leaves it
        // as it was.
        state = SessionState.DEVICE_SEARCH;
        return true;
    }

    /** stops the search */
    @Override
    public void stop() {
        ConnectionRegistry.getInstance().stopScan();
        // The scan stop is sent in every state, but only a search state returns to FREE.
        if (state == SessionState.DEVICE_SEARCH) {
            state = SessionState.FREE;
        }
    }

    /** forgets what the searches saw */
    @Override
    public void clearCache() {
        ConnectionRegistry.getInstance().clear();
    }

    // ---- pairing

    @Override
    public boolean connect(LsDeviceInfo device, DeviceCallback callback) {
        if (!initialized || device == null || !isReady()) {
            return false;
        }
        // Stopping the search first moves a DEVICE_SEARCH state back to FREE before PairingManager
        // takes over.
        stop();
        return PairingManager.getInstance().pair(device, callback);
    }

    /** pairing with the key and iv the device was set up with */
    @Override
    public boolean connectWithKey(LsDeviceInfo device, String key, String iv, DeviceCallback callback) {
        // A non-null key is stored as the device's password, so the pairing started by connect
        // uses it; a null key leaves the password as it was.
        if (device != null && key != null) {
            device.setPassword(key);
        }
        return connect(device, callback);
    }

    /** ends the device's pairing */
    @Override
    public boolean disconnect(LsDeviceInfo device, DeviceCallback callback) {
        // A null device gives false; otherwise the pairing is cancelled by mac and the result of
        // that cancel is returned.
        return device != null && PairingManager.getInstance().cancel(device.getMacAddress());
    }

    /** the answer to a device's request (CommandType2.CMD_*); 0 when it reached a pairing, -1 otherwise */
    @Override
    public int sendCommand(String mac, CommandType2 type, Object data) {
        // Branches are checked in order and the first match wins: a pairing confirm for a
        // PairingSession, then a pairing confirm for a PairDeviceHandler, then any answer for a
        // DeviceConnection, then a device id for a PairingSession. A DeviceConnection therefore
        // takes every type before the device-id branch is reached. The result is -1 when the mac
        // has no pairing or no branch fits.
        BleCommand command = PairingManager.getInstance().getPairingCommand(mac);
        if (command instanceof PairingSession && type == CommandType2.CMD_PAIRED_CONFIRM
                && data instanceof PairedConfirmInfo) {
            PairedConfirmInfo confirm = (PairedConfirmInfo) data;
            // Only PAIRING_SUCCESS confirms; every other state refuses the bind.
            BindInfo bind = confirm.getState() == PairedConfirmState.PAIRING_SUCCESS ? BindInfo.CONFIRM : BindInfo.REFUSE;
            ((PairingSession) command).confirmBind(confirm.getBindValue(), bind);
            return 0;
        }
        if (command instanceof PairDeviceHandler && type == CommandType2.CMD_PAIRED_CONFIRM
                && data instanceof PairedConfirmInfo) {
            // an A3 scale binds the user number the app confirms
            PairedConfirmInfo confirm = (PairedConfirmInfo) data;
            if (confirm.getState() == PairedConfirmState.PAIRING_SUCCESS) {
                // On success the bind value is used as the user number with an empty name, and the
                // result of bindUser decides between 0 and -1.
                return ((PairDeviceHandler) command).bindUser(confirm.getBindValue(), "") ? 0 : -1;
            }
            // Any other confirm state ends the pairing, and that still counts as handled.
            PairingManager.getInstance().cancel(mac);
            return 0;
        }
        if (command instanceof DeviceConnection) {
            ((DeviceConnection) command).inputAnswer(type, data);
            return 0;
        }
        if (command instanceof PairingSession && type == CommandType2.CMD_DEVICE_ID && data instanceof String) {
            ((PairingSession) command).inputDeviceId((String) data, RegisterState.NORMAL_UNREGISTER);
            return 0;
        }
        return -1;
    }

    /** the device id the app gives a device that asked for it (CMD_DEVICE_ID) */
    @Override
    public void sendRegisterState(String mac, String deviceId, RegisterState registerState) {
        // Does nothing when the mac has no PairingSession, and the caller is not told.
        BleCommand command = PairingManager.getInstance().getPairingCommand(mac);
        if (command instanceof PairingSession) {
            ((PairingSession) command).inputDeviceId(deviceId, registerState);
        }
    }

    /** the user number and name a device asked to bind */
    @Override
    public void sendPair(String mac, String userNumber, String userName) {
        BleCommand command = PairingManager.getInstance().getPairingCommand(mac);
        // userNumber goes through Integer.parseInt, so text that is not a whole number throws
        // NumberFormatException.
        if (command instanceof PairDeviceHandler) {
            ((PairDeviceHandler) command).bindUser(Integer.parseInt(userNumber), userName);
        }
    }

    /** the answer to an unbind request (CMD_UNBIND_CONFIRM) */
    @Override
    public void sendBoolean(String mac, boolean unbind, SwitchListener listener) {
        BleCommand command = PairingManager.getInstance().getPairingCommand(mac);
        // sent is true only when a PairingSession received the answer; the listener hears this
        // value, so it learns when no pairing matched.
        boolean sent = command instanceof PairingSession;
        if (sent) {
            ((PairingSession) command).inputUnbindState(unbind);
        }
        if (listener != null) {
            listener.onChanged(mac, sent);
        }
    }

    /** whether the device's pairing accepts the user list (a device id, broadcast id, users) */
    @Override
    public boolean check(String mac, int userNumber, String userName) {
        BleCommand command = PairingManager.getInstance().getPairingCommand(mac);
        // False when the pairing is not a PairDeviceHandler; otherwise the bind is attempted and
        // its result returned.
        return command instanceof PairDeviceHandler && ((PairDeviceHandler) command).bindUser(userNumber, userName);
    }

    // ---- user settings, written when the device connects

    @Override
    public boolean isAllowed(ProductUserInfo info) {
        // Settings are only cached here and reach the device later through PedometerCache; an
        // entry without a device id is refused.
        if (info == null || TextUtils.isEmpty(info.getDeviceId())) {
            return false;
        }
        PedometerCache.getInstance().setProductUserInfo(info);
        return true;
    }

    @Override
    public boolean isReady(PedometerUserInfo info) {
        // Overload of the no-argument isReady; this one caches pedometer user info and fails only
        // for null.
        if (info == null) {
            return false;
        }
        PedometerCache.getInstance().setPedometerUserInfo(info);
        return true;
    }

    @Override
    public void sendDeprecatedReply(PedometerUserInfo info) {
        // Same as isReady(info) with its result dropped.
        isReady(info);
    }

    @Override
    public boolean isSupported(AlarmItem alarm) {
        // Alarms are keyed by broadcast id, so a second alarm for the same id goes under the same
        // cache key.
        if (alarm == null || alarm.getBroadcastId() == null) {
            return false;
        }
        PedometerCache.getInstance().setAlarmItem(alarm.getBroadcastId(), alarm);
        return true;
    }

    @Override
    public boolean isValid(VibrationVoice voice) {
        // Vibration settings are keyed by device id.
        if (voice == null || voice.getDeviceId() == null) {
            return false;
        }
        PedometerCache.getInstance().setVibrationVoice(voice.getDeviceId(), voice);
        return true;
    }

    // ---- data receiving

    /** the measure devices: the list replaces them, null removes them all */
    @Override
    public void removeAll(List devices) {
        // Entries that are not LsDeviceInfo are skipped, so a list with none of them clears all
        // measure devices, as null does.
        List<LsDeviceInfo> list = new ArrayList<LsDeviceInfo>();
        if (devices != null) {
            for (Object device : devices) {
                if (device instanceof LsDeviceInfo) {
                    list.add((LsDeviceInfo) device);
                }
            }
        }
        CallServiceChecker.getInstance().setMeasureDevices(list);
    }

    /** adds a measure device */
    @Override
    public boolean isBound(LsDeviceInfo device) {
        return CallServiceChecker.getInstance().addMeasureDevice(device);
    }

    @Override
    public void removeDevice(String id) {
        CallServiceChecker.getInstance().removeMeasureDevice(id);
    }

    /** starts receiving data from the measure devices (or hands the data to a new callback) */
    @Override
    public boolean register(MeasureCallback callback) {
        // The callback and the DATA_RECEIVE state are kept only when receiving really started;
        // before init, CallServiceChecker is not asked at all.
        if (!initialized || !CallServiceChecker.getInstance().startDataReceive(callback)) {
            return false;
        }
        measureCallback = callback;
        state = SessionState.DATA_RECEIVE;
        return true;
    }

    /** stops handing data to the callback */
    @Override
    public void unregister(MeasureCallback callback) {
        // A different or null callback is ignored, so one caller cannot stop another caller's
        // receiving.
        if (callback != null && callback == measureCallback) {
            isClosed();
        }
    }

    /** stops receiving data; true when it was running */
    @Override
    public boolean isClosed() {
        // measureCallback is cleared even when nothing was running, and the state only leaves
        // DATA_RECEIVE, never any other state.
        boolean running = CallServiceChecker.getInstance().stopDataReceive();
        measureCallback = null;
        if (state == SessionState.DATA_RECEIVE) {
            state = SessionState.FREE;
        }
        return running;
    }

    /** stops receiving for a while; resume goes on with the same callback */
    @Override
    public void pause() {
        // isClosed clears measureCallback, so it is saved and restored around the call. Example:
        // after register(cb) and pause, resume calls register(cb) again.
        MeasureCallback callback = measureCallback;
        isClosed();
        measureCallback = callback;
    }

    @Override
    public void resume() {
        // Without a stored callback, either never registered or cleared by isClosed or unregister,
        // resume does nothing.
        if (measureCallback != null) {
            register(measureCallback);
        }
    }

    /** the device gets its data to this callback */
    @Override
    public void bindMeasureCallback(LsDeviceInfo device, MeasureCallback callback) {
        // The add result is ignored, so register runs even when the device was not added.
        isBound(device);
        register(callback);
    }

    /** a blood pressure or A3_3 device that measures on request starts measuring; the listener hears if it did */
    @Override
    public void bindDataListener(LsDeviceInfo device, SwitchListener listener) {
        // Only a PedometerConnection session can take the listener; any other or missing session,
        // or a null device, tells the listener false at once.
        BleCommand command = device == null ? null : CallServiceChecker.getInstance().findSession(device.getMacAddress());
        if (command instanceof PedometerConnection) {
            ((PedometerConnection) command).setResultCallback(listener);
        } else if (listener != null) {
            listener.onChanged(device == null ? null : device.getMacAddress(), false);
        }
    }

    /** the sync scope of devices: CALL_SERVICE ones get call messages only */
    @Override
    public void sendUserInfo(String mac, SyncScope scope) {
        // The single mac is wrapped in a list because CallServiceChecker sets one scope for many
        // devices.
        List<String> devices = new ArrayList<String>();
        devices.add(mac);
        CallServiceChecker.getInstance().setSyncScope(scope, devices);
    }

    /** the devices of the list are measure devices */
    @Override
    public boolean isEmpty(List devices) {
        // True for any non-empty list, even when no entry is an LsDeviceInfo or an add fails.
        if (devices == null || devices.isEmpty()) {
            return false;
        }
        for (Object device : devices) {
            if (device instanceof LsDeviceInfo) {
                isBound((LsDeviceInfo) device);
            }
        }
        return true;
    }

    /** whether each device of the list is a measure device (by mac or broadcast id) */
    @Override
    public boolean isAvailable(List ids) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        for (Object id : ids) {
            // String.valueOf turns a null entry into the text "null"; one unregistered id makes
            // the whole answer false.
            if (!CallServiceChecker.getInstance().isRegistered(String.valueOf(id))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void forgetAll(List ids) {
        // Each id is turned to text the same way as in isAvailable.
        if (ids != null) {
            for (Object id : ids) {
                removeDevice(String.valueOf(id));
            }
        }
    }

    @Override
    public void forget(String id) {
        removeDevice(id);
    }

    @Override
    public boolean exists(String id) {
        return CallServiceChecker.getInstance().isRegistered(id);
    }

    /** the measure devices among the list (LsDeviceInfo) */
    @Override
    public List filterList(List devices) {
        List result = new ArrayList();
        if (devices != null) {
            for (Object device : devices) {
                // Only the mac is checked here, not the broadcast id.
                if (device instanceof LsDeviceInfo
                        && CallServiceChecker.getInstance().isRegistered(((LsDeviceInfo) device).getMacAddress())) {
                    result.add(device);
                }
            }
        }
        return result;
    }

    /** whether the manager is in the state and all the devices of the list are connected */
    @Override
    public boolean verify(List devices, SessionState state) {
        // The state must match first. A null or empty list then gives true, and any entry that is
        // not a connected LsDeviceInfo gives false.
        if (this.state != state) {
            return false;
        }
        if (devices != null) {
            for (Object device : devices) {
                if (!(device instanceof LsDeviceInfo) || !isConnected((LsDeviceInfo) device)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** whether the device (mac or broadcast id) is connected and the data service knows the user id */
    @Override
    public boolean matches(String id, String userId, List devices) {
        // The user id is checked against the given list, not asked of the data service; a null
        // list skips that check.
        return CallServiceChecker.getInstance().getConnectionState(id) == ConnectionStatus.CONNECTED_SUCCESS
                && (devices == null || devices.contains(userId));
    }

    /** ends the device's data session */
    @Override
    public void cancel(String id) {
        BleCommand command = CallServiceChecker.getInstance().findSession(id);
        // A missing session is skipped quietly.
        if (command != null) {
            command.stop();
        }
    }

    /** the device's data session drops its queued commands */
    @Override
    public void flush() {
        // Releases the PedometerCache queue of every connected device, not of one chosen device.
        for (LsDeviceInfo device : CallServiceChecker.getInstance().getConnectedDevices().values()) {
            PedometerCache.getInstance().releaseCache(device.getMacAddress());
        }
    }

    @Override
    public void select(String id) {
        BleCommand command = CallServiceChecker.getInstance().findSession(id);
        // Only a DeviceSyncSession can sync on request; other sessions are left alone.
        if (command instanceof DeviceSyncSession) {
            ((DeviceSyncSession) command).startDataSync();
        }
    }

    // ---- commands to a connected device

    private void push(String mac, byte[] payload, CommandType2 type, CallbackAdapter callback) {
        // Shared by the three send methods; with a null callback nothing is queued at all. The
        // callback gets -2 before init and 1 for an empty mac or a null payload. Otherwise the
        // event is queued in PedometerCache under the mac, with the callback handed on alongside
        // it.
        if (callback == null) {
            return;
        }
        if (!initialized) {
            callback.onInt(-2);
        } else if (TextUtils.isEmpty(mac) || payload == null) {
            callback.onInt(1);
        } else {
            ConnectionEvent event = new ConnectionEvent();
            event.setPayload(payload);
            event.setDeviceId(mac);
            event.setCommandType(type);
            PedometerCache.getInstance().enqueue(mac, event, callback);
        }
    }

    /** asks the device for a configuration value */
    @Override
    public void sendPacket(String mac, ConfigInfo config, StatusCallback callback) {
        push(mac, CommandBuilder.buildQueryConfigPacket(config), CommandType2.QUERY_DEVICE_CONFIG_INFO, callback);
    }

    @Override
    public void sendStatus(String mac, ControlStatus status, ErrorCallback callback) {
        push(mac, CommandBuilder.buildControlStatusPacket(status), CommandType2.PUSH_CONTROL_STATUS, callback);
    }

    @Override
    public void sendQuery(String mac, ReminderQuery query, StatusCallback callback) {
        // A null query gives a null payload, which push answers with 1.
        push(mac, query == null ? null : query.encode(), CommandType2.PUSH_KCHIING_REMINDER_QUERY, callback);
    }

    /** an incoming call for the device */
    @Override
    public void sendBlob(String mac, CallMessageData data) {
        // Ignored before init or with null data, and nothing is reported back.
        if (initialized && data != null) {
            CallServiceChecker.getInstance().sendCallMessage(mac, data);
        }
    }

    /** reads the device's battery voltage */
    @Override
    public void sendText(String mac, MeasureListener listener) {
        BleCommand command = CallServiceChecker.getInstance().findSession(mac);
        // Two session kinds can read the voltage; for any other or missing session the listener
        // gets a null waveform with -1 values, so it is not left waiting.
        if (command instanceof DeviceSyncSession) {
            ((DeviceSyncSession) command).readVoltage(listener);
        } else if (command instanceof SyncDeviceConnection) {
            ((SyncDeviceConnection) command).readVoltage(listener);
        } else if (listener != null) {
            listener.onWaveform(null, -1, -1f, -1);
        }
    }

    // ---- firmware upgrade

    @Override
    public void uploadFile(String mac, File file, TransferListener listener) {
        // Without a listener the upgrade never starts, since its result could not be reported.
        if (listener == null) {
            return;
        }
        if (!initialized || !isReady()) {
            // Before init or with Bluetooth off, the listener hears UPGRADE_FAILURE with code 23
            // at once.
            listener.onComplete(mac, com.calrovia.ble.bean.enums.UpgradeState.UPGRADE_FAILURE, 23);
            return;
        }
        // A running search is stopped first, as in connect.
        stop();
        UpgradeService.getInstance().startUpgrade(mac, file, listener);
    }

    /** stops a running upgrade */
    @Override
    public void reset() {
        // Also called from release.
        UpgradeService.getInstance().cancel();
    }

    // ---- body composition

    /**
     * The body composition of a BODY_FAT measurement from weight (kg), height (m), age, the
     * resistance (Ω) the scale measured and the sex (true for male); null for another type or an
     * unusable value.
     */
    @Override
    public CalculationResult calculate(CalculationType type, double weight, double height, int age,
            double resistance, boolean male) {
        // Any non-positive input gives null, which also keeps the divisions below away from zero.
        // Height is in metres, so 70 kg at 1.75 m gives a bmi of 70 / 1.75 / 1.75 ≈ 22.86.
        if (type != CalculationType.BODY_FAT || weight <= 0 || height <= 0 || resistance <= 0 || age <= 0) {
            return null;
        }
        double h = height;
        double bmi = weight / h / h;
        double fat;
        double water;
        double muscle;
        double visceral;
        // Each sex has its own coefficients for fat, water, muscle and visceral. Muscle and bmr
        // both use the fat value, so fat must be computed first.
        if (male) {
            fat = 60.3 - 486583.0 * h * h / weight / resistance + 9.146 * weight / h / h / resistance
                    - 251.193 * h * h / weight / age + 1625303.0 / resistance / resistance - 0.0139 * resistance + 0.05975 * age;
            water = 30.849 + 259672.5 * h * h / weight / resistance + 0.372 * resistance / h / weight - h * 2.581 * weight / resistance;
            // Example: 70 kg with fat 20 gives (66.5 - 13.3 - 0.13) / 70 * 100 ≈ 75.81.
            muscle = (0.95 * weight - 0.0095 * fat * weight - 0.13) / weight * 100;
            visceral = 0.758 * bmi - 105.877 * bmi / resistance + 0.15 * age - 9.486;
        } else {
            fat = 57.621 - 186.422 * h * h / weight - 382280.0 * h * h / weight / resistance + 128.005 * weight / h / resistance
                    - 0.0728 * weight / h + 7816.359 / h / resistance - 3.333 * weight / h / h / age;
            water = h * 160.445 / weight + 23.018 + 201468.7 * h * h / weight / resistance + 421.543 / weight / h;
            muscle = (1.130 + 0.914 * weight - 0.00914 * fat * weight) / weight * 100;
            visceral = 0.533 * bmi - 50.883 * bmi / resistance + 0.05 * age - 6.819;
        }
        // Example: 70 kg with fat 20 gives 370 + 21.6 * 70 * 0.8 = 1579.6; no value is rounded or
        // clamped before it is returned.
        double bmr = 370 + 21.6 * weight * (1.0 - 0.01 * fat);
        return new CalculationResult(bmi, fat, water, muscle, visceral, bmr);
    }
}
