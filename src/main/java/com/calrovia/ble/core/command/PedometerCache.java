/*
 * Singleton that serialises commands per device and keeps per-device user settings. enqueue adds a
 * command to the device's FIFO queue and sends it at once only if nothing is in flight for that
 * device. onPushResult or onPushCompleted resolves the in-flight command and sends the next one.
 * initDevice and releaseCache fail stranded callbacks with ERROR_NOT_CONNECTED. Settings are
 * stored under one identifier and found by broadcast id, then device id, then MAC. Every map
 * access holds the instance lock, including while callbacks run.
 */
package com.calrovia.ble.core.command;

import android.bluetooth.BluetoothDevice;

import com.calrovia.ble.CallbackAdapter;
import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GpsState;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.dispatch.CallServiceChecker;
import com.calrovia.ble.protocol.session.BaseBleSession;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * 命令队列与用户设置缓存. 发给设备的命令按设备排队, 每台设备一次只有一条在设备上等结果; 结果
 * (onPushResult / onPushCompleted) 交给那条命令的回调, 再发下一条. 用户资料、闹钟、振动提示音
 * 按设备缓存, 连接时写入设备.
 */
public final class PedometerCache {

    /** result code: the device has no connected session */
    public static final int ERROR_NOT_CONNECTED = 7;

    private static final PedometerCache INSTANCE = new PedometerCache();

    /**
     * One queued command together with the callback that receives its result; the callback may be
     * null.
     */
    private static final class Pending {
        final ConnectionEvent event;
        final CallbackAdapter callback;

        Pending(ConnectionEvent event, CallbackAdapter callback) {
            this.event = event;
            this.callback = callback;
        }
    }

    /**
     * A MAC present in inFlight means a command is awaiting the device's answer, which keeps
     * enqueue from sending another.
     */
    private final Map<String, Queue<Pending>> queues = new HashMap<String, Queue<Pending>>();
    private final Map<String, Pending> inFlight = new HashMap<String, Pending>();
    /**
     * The last saved status per MAC. sendNext only sends while it is CONNECTED_SUCCESS.
     */
    private final Map<String, ConnectionStatus> connections = new HashMap<String, ConnectionStatus>();
    private final Map<String, ProductUserInfo> productUsers = new HashMap<String, ProductUserInfo>();
    private final Map<String, PedometerUserInfo> pedometerUsers = new HashMap<String, PedometerUserInfo>();
    private final Map<String, AlarmItem> alarms = new HashMap<String, AlarmItem>();
    private final Map<String, VibrationVoice> vibrationVoices = new HashMap<String, VibrationVoice>();
    private GpsState gpsState;

    private PedometerCache() {
    }

    public static PedometerCache getInstance() {
        return INSTANCE;
    }

    // ---- command queue

    /** queues a command for the device; it is sent when nothing else waits on that device */
    public synchronized void enqueue(String mac, ConnectionEvent event, CallbackAdapter callback) {
        Queue<Pending> queue = queues.get(mac);
        if (queue == null) {
            queue = new LinkedList<Pending>();
            queues.put(mac, queue);
        }
        queue.add(new Pending(event, callback));
        // If a command is already in flight, the new one waits until onPushResult calls sendNext.
        if (!inFlight.containsKey(mac)) {
            sendNext(mac);
        }
    }

    private void sendNext(String mac) {
        Queue<Pending> queue = queues.get(mac);
        Pending next = queue == null ? null : queue.poll();
        if (next == null) {
            return;
        }
        // Without a BaseBleSession, or when the device is not saved as connected, the command
        // fails with ERROR_NOT_CONNECTED and the next is tried. This repeats until the queue
        // empties or one command is sent.
        BleCommand command = CallServiceChecker.getInstance().getDevice(mac);
        if (!(command instanceof BaseBleSession) || getConnection(mac) != ConnectionStatus.CONNECTED_SUCCESS) {
            DeviceLogger.log(this, "failed to push " + next.event + ",device not connected", 3);
            if (next.callback != null) {
                next.callback.onInt(ERROR_NOT_CONNECTED);
            }
            sendNext(mac);
            return;
        }
        // The command is marked in flight before it is handed over. A result reported on the same
        // thread from onConnectionEvent re-enters the lock and finds it.
        inFlight.put(mac, next);
        ((BaseBleSession) command).onConnectionEvent(next.event);
    }

    /** the device answered the command: code 0 is success, anything else an error code */
    public synchronized void onPushResult(String mac, CommandType2 command, int code) {
        // Code 0 calls onString(mac), while code 3, for example, calls onInt(3). sendNext runs
        // even when nothing was in flight.
        Pending done = inFlight.remove(mac);
        if (done != null && done.callback != null) {
            if (code == 0) {
                done.callback.onString(mac);
            } else {
                done.callback.onInt(code);
            }
        }
        sendNext(mac);
    }

    public void onPushCompleted(String mac, CommandType2 command) {
        onPushResult(mac, command, 0);
    }

    /** a new session for the device: nothing of an old one waits any more */
    public synchronized void initDevice(String mac) {
        // A command still waiting from the old session is failed. Queued commands are kept, and
        // sending resumes only if one was dropped.
        Pending dropped = inFlight.remove(mac);
        if (dropped != null && dropped.callback != null) {
            dropped.callback.onInt(ERROR_NOT_CONNECTED);
        }
        if (!queues.containsKey(mac)) {
            queues.put(mac, new LinkedList<Pending>());
        }
        if (dropped != null) {
            sendNext(mac);
        }
    }

    /** the device's session is gone: queued commands fail as not connected */
    public synchronized void releaseCache(String mac) {
        // Both the queue and the in-flight entry are removed, so a later enqueue starts a fresh
        // queue. Connection status and settings are kept.
        Queue<Pending> queue = queues.remove(mac);
        Pending running = inFlight.remove(mac);
        if (running != null && running.callback != null) {
            running.callback.onInt(ERROR_NOT_CONNECTED);
        }
        if (queue != null) {
            for (Pending p : queue) {
                if (p.callback != null) {
                    p.callback.onInt(ERROR_NOT_CONNECTED);
                }
            }
        }
    }

    public synchronized void saveConnection(BluetoothDevice device, ConnectionStatus status) {
        connections.put(device.getAddress(), status);
    }

    public synchronized ConnectionStatus getConnection(String mac) {
        ConnectionStatus status = connections.get(mac);
        // A MAC never saved counts as DISCONNECTED.
        return status == null ? ConnectionStatus.DISCONNECTED : status;
    }

    // ---- user settings, kept per device (broadcast id, device id or mac)

    public synchronized void setProductUserInfo(ProductUserInfo info) {
        // Stored under the device id only, so find reaches it only when the broadcast id misses.
        productUsers.put(info.getDeviceId(), info);
    }

    public synchronized void setPedometerUserInfo(PedometerUserInfo info) {
        // Stored under the first non-null of broadcast id, device id and MAC. With all three null,
        // it is stored under the null key.
        pedometerUsers.put(key(info.getBroadcastId(), info.getDeviceId(), info.getMacAddress()), info);
    }

    public synchronized void setAlarmItem(String deviceId, AlarmItem item) {
        alarms.put(deviceId, item);
    }

    public synchronized void setVibrationVoice(String deviceId, VibrationVoice voice) {
        vibrationVoices.put(deviceId, voice);
    }

    public synchronized ProductUserInfo getProductUserInfo(String key) {
        return productUsers.get(key);
    }

    /**
     * The status argument plays no part in the lookup; the same holds for the other device-based
     * getters.
     */
    public synchronized ProductUserInfo getProductUserInfo(LsDeviceInfo device, ConnectStatus status) {
        return find(productUsers, device);
    }

    public synchronized PedometerUserInfo getPedometerUserInfo(String key) {
        return pedometerUsers.get(key);
    }

    public synchronized PedometerUserInfo getPedometerUserInfo(LsDeviceInfo device, ConnectStatus status) {
        return find(pedometerUsers, device);
    }

    public synchronized AlarmItem getAlarmItem(LsDeviceInfo device, ConnectStatus status) {
        return find(alarms, device);
    }

    public synchronized VibrationVoice getVibrationVoice(String key) {
        return vibrationVoices.get(key);
    }

    public synchronized VibrationVoice getVibrationVoice(LsDeviceInfo device, ConnectStatus status) {
        return find(vibrationVoices, device);
    }

    /**
     * The first hit wins, so a value saved under the broadcast id hides one saved under the device
     * id or MAC. A null device gives null.
     */
    private static <T> T find(Map<String, T> map, LsDeviceInfo device) {
        if (device == null) {
            return null;
        }
        T value = map.get(device.getBroadcastID());
        if (value == null) {
            value = map.get(device.getDeviceId());
        }
        return value != null ? value : map.get(device.getMacAddress());
    }

    private static String key(String... ids) {
        for (String id : ids) {
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    /** the pedometer's user settings as the packets that write them */
    public Map<ConfigInfo, byte[]> getPedometerConfigs(PedometerUserInfo info) {
        if (info == null) {
            return null;
        }
        // Insertion order is kept, so iteration yields the personal, week-target, step-target and
        // unit packets in that order.
        Map<ConfigInfo, byte[]> configs = new LinkedHashMap<ConfigInfo, byte[]>();
        configs.put(ConfigInfo.A2_PEDOMETER_USER_MESSAGE, info.buildPersonalPacket());
        configs.put(ConfigInfo.A2_PEDOMETER_WEEK_TARGET_STATE, info.buildTargetPacket());
        configs.put(ConfigInfo.A2_PEDOMETER_CURRENT_STATE, info.buildStepTargetPacket());
        configs.put(ConfigInfo.A2_PEDOMETER_UNIT_CONVERSION, info.buildUnitPacket());
        return configs;
    }

    /** the device confirmed a written setting */
    public void updateUserInfo(UserInfo kind, String mac, String content) {
        // Only logs the confirmation; nothing cached changes.
        DeviceLogger.log(this, "user info " + kind + " written to " + mac + ": " + content, 2);
    }

    /** a setting was confirmed during pairing */
    public void setUserInfo(UserInfo kind) {
        DeviceLogger.log(this, "user info written in pairing mode: " + kind, 2);
    }

    public synchronized GpsState getGpsState() {
        return gpsState;
    }

    public synchronized void setGpsState(GpsState gpsState) {
        this.gpsState = gpsState;
    }

    // the members above under the names callers use
    public void submit(String mac, ConnectionEvent event, CallbackAdapter callback) { enqueue(mac, event, callback); }
    public PedometerUserInfo getUserInfo(String key) { return getPedometerUserInfo(key); }
    public AlarmItem getAlarmClock(LsDeviceInfo device, ConnectStatus status) { return getAlarmItem(device, status); }
    public void update(String mac) { initDevice(mac); }
    public void clearUserInfo(String mac) { initDevice(mac); }
    public void remove(String mac) { releaseCache(mac); }
}
