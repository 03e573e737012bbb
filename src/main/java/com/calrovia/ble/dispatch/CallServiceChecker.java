/*
 * Keeps the devices to measure (keyed by MAC), the ones the scan has reported while receiving, and
 * at most one session per MAC, all guarded by this singleton's monitor. startDataReceive stores
 * the callback and triggers auto-connect, which ends in connectDevice; that method replaces any
 * existing session for the MAC. Session events come back through the handleX methods, which run on
 * callbackHandler's main-looper thread and talk to dataCallback. init must run before any connect,
 * because sessions are built with the stored context.
 */
package com.calrovia.ble.dispatch;

import android.content.Context;
import android.os.Looper;

import com.calrovia.ble.CallbackAdapter;
import com.calrovia.ble.ErrorCallback;
import com.calrovia.ble.MeasureCallback;
import com.calrovia.ble.bean.CallMessageData;
import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.RemoteCommand;
import com.calrovia.ble.bean.enums.SyncScope;
import com.calrovia.ble.bloodpressure.session.CallMessageWorker;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.remote.RemoteControlHandler;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.DataConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据接收服务: 保存要测量的设备, 有数据回调时自动连接扫描到的或缓存的设备, 每台设备一个同步会话;
 * 会话的事件经 DeviceEventCallback 投到 callbackHandler, 在主线程上交给 MeasureCallback.
 */
public class CallServiceChecker extends CallbackMessageCodes {

    private static CallServiceChecker instance;
    /**
     * Delay in milliseconds (30 s) before messageWorkerTimeout runs unless the call-message worker
     * reports CONNECTED_SUCCESS first.
     */
    private static final long MESSAGE_WORKER_TIMEOUT = 30000L;

    MeasureCallback dataCallback;
    CallbackHandler callbackHandler;
    HistorySyncManager historySyncManager;
    BleCommand messageWorker;
    /** the measure devices, by mac */
    final Map<String, LsDeviceInfo> deviceCache = new LinkedHashMap<String, LsDeviceInfo>();
    /** measure devices the scan has seen */
    final List<LsDeviceInfo> autoConnectDevices = new ArrayList<LsDeviceInfo>();
    /** formatted addresses of the devices that get call messages only */
    final List<String> callServiceDevices = new ArrayList<String>();

    /**
     * Holds only BaseBleSession instances, because connectDevice stores nothing else; the
     * instanceof checks in the accessors depend on that.
     */
    private final Map<String, BleCommand> sessions = new HashMap<String, BleCommand>();
    private final DeviceCallback eventCallback = new DeviceEventCallback(this);
    private final DeviceCallback autoConnectCallback = new AutoConnectCallback(this);
    private final CallbackAdapter callMessageCallback = new IncomingCallCallback(this);
    private final Runnable messageWorkerTimeout = new ConnectionTimeoutTask(this);
    private Context context;

    private CallServiceChecker() {
        // The handler uses the main looper, so every posted result and timeout reaches
        // MeasureCallback on the main thread; historySyncManager shares the same handler.
        callbackHandler = new CallbackHandler(this, Looper.getMainLooper());
        historySyncManager = new HistorySyncManager(callbackHandler);
    }

    public static synchronized CallServiceChecker getInstance() {
        if (instance == null) {
            instance = new CallServiceChecker();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    // ---- the measure device list and the data service

    public synchronized void setMeasureDevices(List<LsDeviceInfo> devices) {
        // The old MACs are copied before the clear so that sessions of devices missing from the
        // new list can be stopped afterwards, while devices that stay listed keep their running
        // session.
        List<String> oldMacs = new ArrayList<String>(deviceCache.keySet());
        deviceCache.clear();
        if (devices != null) {
            for (LsDeviceInfo device : devices) {
                addMeasureDevice(device);
            }
        }
        // A null list therefore empties the cache and stops every session whose device was listed
        // before.
        for (String mac : oldMacs) {
            if (!deviceCache.containsKey(mac)) {
                stopSession(mac);
            }
        }
    }

    public synchronized boolean addMeasureDevice(LsDeviceInfo device) {
        if (device == null || device.getMacAddress() == null) {
            return false;
        }
        // A repeated MAC replaces the stored device but keeps its first position in the
        // LinkedHashMap.
        deviceCache.put(device.getMacAddress(), device);
        return true;
    }

    public synchronized void removeMeasureDevice(String key) {
        // The key may be a MAC or a broadcast ID, matched without case.
        LsDeviceInfo device = findDevice(key);
        if (device != null) {
            deviceCache.remove(device.getMacAddress());
            stopSession(device.getMacAddress());
        }
    }

    /** starts receiving: devices in the list are connected as they are found */
    public boolean startDataReceive(MeasureCallback callback) {
        if (callback == null) {
            return false;
        }
        dataCallback = callback;
        checkAutoConnect(true);
        return true;
    }

    /** stops receiving: every data session ends */
    public synchronized boolean stopDataReceive() {
        // Reports whether anything was running before the stop, so a second call returns false.
        boolean running = dataCallback != null || !sessions.isEmpty();
        dataCallback = null;
        // The keys are copied because stopSession removes entries from the map being iterated.
        for (String mac : new ArrayList<String>(sessions.keySet())) {
            stopSession(mac);
        }
        autoConnectDevices.clear();
        historySyncManager.clearTimeouts();
        return running;
    }

    public boolean isDataReceiving() {
        return dataCallback != null;
    }

    /** a device the scan reported while receiving */
    public synchronized void onScanResult(LsDeviceInfo device) {
        // The cache lookup is exact and case-sensitive, while findScannedDevice below ignores
        // case, so a scanned MAC must match the registered spelling to be accepted.
        if (dataCallback == null || device == null || !deviceCache.containsKey(device.getMacAddress())) {
            return;
        }
        // Each device enters the scanned list once; it leaves again when handleConnectionState
        // sees it disconnect, so a later scan can add it back.
        if (findScannedDevice(device.getMacAddress()) == null) {
            autoConnectDevices.add(device);
        }
        checkAutoConnect(false);
    }

    // ---- sessions

    /** connects a measure device with a data session */
    synchronized void connectDevice(LsDeviceInfo device, MeasureCallback callback) {
        String mac = device.getMacAddress();
        // Stopping first guarantees that a MAC never has two live sessions.
        stopSession(mac);
        BleCommand command;
        if (isCallServiceEnabled(mac)) {
            // a call-service device gets a session that only carries call messages
            command = new CallMessageWorker(mac, device, context);
            messageWorker = command;
            // Removing before posting re-arms the single timeout instead of stacking one timeout
            // per connect.
            callbackHandler.removeCallbacks(messageWorkerTimeout);
            callbackHandler.postDelayed(messageWorkerTimeout, MESSAGE_WORKER_TIMEOUT);
        } else {
            command = DeviceManager.getInstance().createDevice(context, device);
        }
        // A command that is not a BaseBleSession is dropped here without being stored or
        // connected.
        if (!(command instanceof BaseBleSession)) {
            return;
        }
        BaseBleSession session = (BaseBleSession) command;
        session.setCallback(eventCallback);
        sessions.put(mac, session);
        PedometerCache.getInstance().initDevice(mac);
        printDebugMessage("connect data device " + mac + "; protocol=" + device.getProtocolType());
        session.connect(mac, ProtocolStacks.getDataSyncQueue(device), ConnectStatus.SYNCING);
    }

    private void stopSession(String mac) {
        BleCommand old = sessions.remove(mac);
        if (old != null) {
            old.stop();
            PedometerCache.getInstance().releaseCache(mac);
        }
    }

    void checkAutoConnect(boolean restart) {
        if (dataCallback != null) {
            autoConnectCallback.onStart();
        }
    }

    public synchronized Map<String, LsDeviceInfo> getConnectedDevices() {
        Map<String, LsDeviceInfo> connected = new HashMap<String, LsDeviceInfo>();
        for (Map.Entry<String, BleCommand> entry : sessions.entrySet()) {
            if (isConnected(entry.getValue())) {
                // Builds a new map on each call, holding only sessions in CONNECTED_SUCCESS.
                connected.put(entry.getKey(), entry.getValue().getDeviceInfo());
            }
        }
        return connected;
    }

    public synchronized BleCommand getDevice(String mac) {
        return mac == null ? null : sessions.get(mac);
    }

    /** the session of a device by mac or broadcast id */
    public synchronized BleCommand findSession(String key) {
        // An exact MAC lookup is tried first; only then is the broadcast ID compared without case,
        // and a null key returns null.
        BleCommand command = getDevice(key);
        if (command != null || key == null) {
            return command;
        }
        for (BleCommand session : sessions.values()) {
            LsDeviceInfo device = session.getDeviceInfo();
            if (device != null && key.equalsIgnoreCase(device.getBroadcastID())) {
                return session;
            }
        }
        return null;
    }

    BleCommand getDeviceConnection(String key) {
        return findSession(key);
    }

    public boolean isConnected(LsDeviceInfo device) {
        return device != null && isConnected(findSession(device.getMacAddress()));
    }

    private static boolean isConnected(BleCommand command) {
        return command instanceof BaseBleSession
                && ((BaseBleSession) command).getConnectionState() == ConnectionStatus.CONNECTED_SUCCESS;
    }

    /** the connection state of a device, DISCONNECTED when it has no session */
    public ConnectionStatus getConnectionState(String key) {
        BleCommand command = findSession(key);
        return command instanceof BaseBleSession ? ((BaseBleSession) command).getConnectionState()
                : ConnectionStatus.DISCONNECTED;
    }

    boolean isDeviceConnecting(String key) {
        BleCommand command = findSession(key);
        return command != null && command.isEnabled()
                && ((BaseBleSession) command).getConnectionState() != ConnectionStatus.DISCONNECTED;
    }

    synchronized LsDeviceInfo findScannedDevice(String mac) {
        for (LsDeviceInfo device : autoConnectDevices) {
            if (device.getMacAddress().equalsIgnoreCase(mac)) {
                return device;
            }
        }
        return null;
    }

    private synchronized LsDeviceInfo findDevice(String key) {
        for (LsDeviceInfo device : deviceCache.values()) {
            if (key != null && (key.equalsIgnoreCase(device.getMacAddress()) || key.equalsIgnoreCase(device.getBroadcastID()))) {
                return device;
            }
        }
        return null;
    }

    /** a device asked to be synced again: its session ends and auto-connect picks it up */
    synchronized void updateDeviceState(String key) {
        LsDeviceInfo device = findDevice(key);
        if (device != null) {
            stopSession(device.getMacAddress());
        }
    }

    public boolean isRegistered(String key) {
        return findDevice(key) != null;
    }

    public boolean isCallServiceEnabled(String mac) {
        // The address is formatted before the lookup, so callServiceDevices must hold formatted
        // addresses.
        return callServiceDevices.contains(AddressUtils.formatAddress(mac));
    }

    /** the devices that only get call messages (CALL_SERVICE) or every sync again (ALL) */
    public void setSyncScope(SyncScope scope, List<String> devices) {
        // Posting defers the change to the main looper, after callbacks already queued there.
        callbackHandler.post(new SyncSwitchTask(this, scope, devices));
    }

    public void sendRealtimeMeasure(String mac, boolean enable, ErrorCallback callback) {
        BleCommand command = findSession(mac);
        // Only a connected DeviceSyncSession can take the request; any other case, including no
        // session at all, reports ERROR_NOT_CONNECTED to the callback.
        if (command instanceof DeviceSyncSession && isConnected(command)) {
            ((DeviceSyncSession) command).syncRealtimeHeartRate(enable, callback);
        } else {
            callback.onInt(PedometerCache.ERROR_NOT_CONNECTED);
        }
    }

    /** an incoming call for the device; the result is only logged */
    public void sendCallMessage(String mac, CallMessageData data) {
        ConnectionEvent event = new ConnectionEvent();
        event.setDeviceId(mac);
        event.setCommandType(CommandType2.PUSH_CALL_MESSAGE);
        event.setCallMessage(data);
        // The event is queued in PedometerCache under the MAC, and its result goes to
        // callMessageCallback.
        PedometerCache.getInstance().enqueue(mac, event, callMessageCallback);
    }

    // ---- results posted to callbackHandler

    /** measurement data of a data session: the frame is parsed and handed to the data callback */
    void handleMeasureData(DeviceMessage message) {
        if (dataCallback == null || !(message.getData() instanceof String)) {
            return;
        }
        // The payload arrives as a hex string and is turned back into bytes; payloads that are not
        // strings were dropped above.
        byte[] data = ByteUtils.hexToBytes(((String) message.getData()).toCharArray());
        if (message.getCommandType() == CommandType2.REMOTE_CONTROL_COMMAND && data.length > 1) {
            // the command code, then the remote command (RemoteCommand's order)
            int index = data[1] & 0xFF;
            // For example, data 0x?? 0x02 picks RemoteCommand.values()[2]; an index past the end
            // of the enum gives Unknown.
            RemoteCommand command = index < RemoteCommand.values().length ? RemoteCommand.values()[index] : RemoteCommand.Unknown;
            RemoteControlHandler.getInstance().handleRemoteCommand(command, dataCallback);
            return;
        }
        DeviceMeasure measure = DataConverter.parseMeasureData(message.getCommandType(), data, message.getDeviceInfo());
        // When parsing yields nothing, the raw hex string is passed on as object data.
        deliver(measure != null ? measure : message.getData(), message.getCommandType(),
                message.getDeviceInfo() == null ? null : message.getDeviceInfo().getMacAddress());
    }

    /** a measurement for the data callback: weights as such, anything else as object data */
    private void deliver(Object measure, CommandType2 type, String mac) {
        // WeightData_A3 is tested before WeightData_A2; every other value, including a raw string,
        // goes to onObjectData.
        if (measure instanceof WeightData_A3) {
            dataCallback.onWeightA3((WeightData_A3) measure);
        } else if (measure instanceof WeightData_A2) {
            dataCallback.onWeightA2((WeightData_A2) measure);
        } else {
            dataCallback.onObjectData(measure, type, mac);
        }
    }

    void handleConnectionState(String key, ConnectionStatus status, BleCommand command) {
        // The MAC comes from the session's device when there is one; otherwise the key passed in
        // is reported.
        String mac = command != null && command.getDeviceInfo() != null ? command.getDeviceInfo().getMacAddress() : key;
        if (dataCallback != null) {
            dataCallback.onProfileData(status, mac);
        }
        // Only the current call-message worker's successful connect cancels the pending timeout.
        if (status == ConnectionStatus.CONNECTED_SUCCESS && command != null && command == messageWorker) {
            callbackHandler.removeCallbacks(messageWorkerTimeout);
        }
        if (status == ConnectionStatus.DISCONNECTED) {
            // A MAC that is not in the scanned list yields null, and removing null changes
            // nothing.
            autoConnectDevices.remove(findScannedDevice(mac));
        }
    }

    /**
     * a session's result: a measurement goes to the data callback; a session that gave up on its
     * device is dropped, auto-connect may start a new one
     */
    void handleDeviceResult(Object result) {
        if (result instanceof DeviceMeasure && dataCallback != null) {
            deliver(result, CommandType2.UNKNOWN, null);
        } else if (result instanceof BleCommand && ((BleCommand) result).getDeviceInfo() != null) {
            synchronized (this) {
                String mac = ((BleCommand) result).getDeviceInfo().getMacAddress();
                // Compared by identity, so a newer session already created for the same MAC is
                // left running.
                if (sessions.get(mac) == result) {
                    stopSession(mac);
                }
            }
            // Called outside the monitor block so that auto-connect can start a replacement
            // session.
            checkAutoConnect(false);
        }
    }

    /** a device to be dropped from the data service */
    void processDeviceMessage(String key) {
        removeMeasureDevice(key);
    }

    void onAutoConnectDisconnected(LsDeviceInfo device) {
        synchronized (this) {
            // Unlike handleDeviceResult, this stops whatever session the MAC holds.
            stopSession(device.getMacAddress());
        }
        checkAutoConnect(false);
    }

    void printDebugMessage(String message) {
        DeviceLogger.log(this, message, 1);
    }
}
