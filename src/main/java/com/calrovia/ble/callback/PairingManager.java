/*
 * Runs device pairing as a process-wide singleton. pair creates one session per MAC through
 * DeviceManager, points it at a single shared PairingCallback, and records the app's
 * DeviceCallback under the same MAC. The session's reports come back as Messages on the
 * main-looper handler. dispatch finds the MAC in each message, looks up that callback and forwards
 * the event by code. A final result ends the device's pairing through cancel, and once no device
 * remains, the state listener hears FREE. init must run before pair, because pair hands the stored
 * context to DeviceManager.
 */
package com.calrovia.ble.callback;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.DeviceCallback;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.core.BaseMessageCodes;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.protocol.session.BaseBleSession;

import java.util.HashMap;
import java.util.Map;

/**
 * 配对管理: 每台配对中的设备一个配对会话 (DeviceManager.createDataDevice); 会话的事件经
 * PairingCallback 投到 handler, 在主线程上交给应用的 DeviceCallback. 没有设备在配对时状态回到 FREE.
 */
public class PairingManager extends BaseMessageCodes {

    private static PairingManager instance;

    /**
     * Keyed by MAC address, and in step with callbacks: pair adds to both and cancel removes from
     * both. An empty map is what sends the state back to FREE.
     */
    final Map<String, BleCommand> pairingDevices = new HashMap<String, BleCommand>();
    private final Map<String, DeviceCallback> callbacks = new HashMap<String, DeviceCallback>();
    /**
     * One instance serves every pairing session, so each event has to carry the device's MAC for
     * dispatch to find the right app callback.
     */
    private final PairingCallback pairingCallback = new PairingCallback(this);
    private com.calrovia.ble.core.DeviceCallback stateListener;
    private Context context;

    /**
     * Bound to the main looper, so every DeviceCallback method runs on the main thread, whichever
     * thread posted the message.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            dispatch(msg);
        }
    };

    private PairingManager() {
    }

    /**
     * Synchronized so that concurrent first calls cannot create two managers, each with its own
     * maps and handler.
     */
    public static synchronized PairingManager getInstance() {
        if (instance == null) {
            instance = new PairingManager();
        }
        return instance;
    }

    /** stateListener hears of state changes (onCommand) */
    public void init(Context context, com.calrovia.ble.core.DeviceCallback stateListener) {
        // If stateListener is null, state changes are only logged.
        this.context = context;
        this.stateListener = stateListener;
    }

    /** pairs the device; the callback hears the requests and the result */
    public synchronized boolean pair(LsDeviceInfo device, DeviceCallback callback) {
        String mac = device.getMacAddress();
        // A second pair for a MAC that is already pairing is refused, and so is a missing callback
        // or MAC. Nothing is created in these cases.
        if (callback == null || mac == null || pairingDevices.containsKey(mac)) {
            return false;
        }
        BleCommand command = DeviceManager.getInstance().createDataDevice(context, device);
        // Only a BaseBleSession can take the pairing callback and connect. For any other result,
        // pair returns false and records nothing.
        if (!(command instanceof BaseBleSession)) {
            return false;
        }
        BaseBleSession session = (BaseBleSession) command;
        // The callback and both map entries are set before connect, so a report posted straight
        // after connecting already finds its DeviceCallback in dispatch.
        session.setCallback(pairingCallback);
        pairingDevices.put(mac, session);
        callbacks.put(mac, callback);
        setSessionState(SessionState.DEVICE_PAIR, "pair device " + mac);
        session.connect(mac, ProtocolStacks.getPairingQueue(device), ConnectStatus.PAIRING);
        return true;
    }

    /** ends the device's pairing */
    public synchronized boolean cancel(String mac) {
        // This also works for a MAC that is not pairing. It then removes nothing and returns
        // false, but it can still report FREE if the map is empty.
        BleCommand command = pairingDevices.remove(mac);
        callbacks.remove(mac);
        if (command != null) {
            command.stop();
        }
        // While other devices are still pairing, the state stays DEVICE_PAIR.
        if (pairingDevices.isEmpty()) {
            setSessionState(SessionState.FREE, "pairing cancelled");
        }
        return command != null;
    }

    public synchronized void cancelAll() {
        // The loop goes over a copy of the keys, because cancel removes from pairingDevices and
        // would otherwise break the iteration.
        for (String mac : new java.util.ArrayList<String>(pairingDevices.keySet())) {
            cancel(mac);
        }
    }

    public synchronized DeviceCallback getDeviceCallback(String mac) {
        return callbacks.get(mac);
    }

    public synchronized void removeDeviceCallback(String mac) {
        callbacks.remove(mac);
    }

    public synchronized BleCommand getPairingCommand(String mac) {
        return pairingDevices.get(mac);
    }

    /**
     * The manager itself is passed as the source of the state change.
     */
    void setSessionState(SessionState state, String reason) {
        printLog(buildLog("pair centre state=" + state + "; " + reason, 1));
        if (stateListener != null) {
            stateListener.onCommand(this, state);
        }
    }

    /** the pairing session's reports, on the main thread (codes posted by PairingCallback) */
    private void dispatch(Message msg) {
        // The MAC is taken from whichever object the message carries: LsDeviceInfo, DeviceMessage
        // or a plain String. Any other object makes it fall back to the "deviceMac" entry of the
        // message's data bundle.
        String mac = msg.obj instanceof LsDeviceInfo ? ((LsDeviceInfo) msg.obj).getMacAddress()
                : msg.obj instanceof DeviceMessage ? ((DeviceMessage) msg.obj).getMacAddress()
                : msg.obj instanceof String ? (String) msg.obj
                : msg.getData().getString("deviceMac");
        DeviceCallback callback = getDeviceCallback(mac);
        // Reports for a MAC with no callback are logged and dropped. This happens, for example,
        // when a late report arrives after cancel has removed the device.
        if (callback == null) {
            printLog(buildDeviceLog(mac, "no pairing callback for code " + msg.arg1, LogMessageType.Warning_Message, null, false));
            return;
        }
        // arg1 holds the event code. For codes 8 and 22, arg2 holds the result value that is
        // passed on. Unknown codes are ignored.
        switch (msg.arg1) {
            case 8: // the pairing result, 0 for success
                callback.onStatus((LsDeviceInfo) msg.obj, msg.arg2);
                // After the result is delivered, the pairing is torn down: the session stops, both
                // entries are removed, and the state may return to FREE.
                cancel(mac);
                break;
            case 9: // the device's users
                callback.onList(mac, ((DeviceMessage) msg.obj).getDataList());
                break;
            case 12: // a user setting was written while pairing
                callback.onReply(mac, ((DeviceMessage) msg.obj).getUserInfo());
                break;
            case 20: // the device asks the app for something (device id, random number)
                // The request kind comes from the int in the "pairingMode" bundle entry, converted
                // through CommandType2.fromCode.
                callback.onRequest(mac, CommandType2.fromCode(msg.getData().getInt("pairingMode")), null);
                break;
            case 21: // the device asks to confirm the binding
                callback.onRequest(mac, CommandType2.CMD_PAIRED_CONFIRM, null);
                break;
            case 22: // the unbind result
                callback.onError((LsDeviceInfo) msg.obj, msg.arg2);
                cancel(mac);
                break;
            case 23: // the device asks to confirm the unbinding
                callback.onRequest(mac, CommandType2.CMD_UNBIND_CONFIRM, null);
                break;
            default:
                break;
        }
    }
}
