/*
 * Runs one firmware upgrade at a time. startUpgrade asks DeviceManager for a session matching the
 * file, attaches an internal callback and connects. The callback forwards progress to the caller's
 * TransferListener. On a success or failure state it calls finish, which clears and releases the
 * session, reports FREE to the state listener, and only then hands over the result. The session
 * field doubles as the busy flag and is guarded by the instance monitor. init must run first, so
 * that context and stateListener are set before startUpgrade.
 */
package com.calrovia.ble.core.upgrade;

import android.content.Context;

import com.calrovia.ble.TransferListener;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.command.DeviceManager;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.core.BaseMessageCodes;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.protocol.session.BaseBleSession;

/**
 * 固件升级: 按文件选出升级会话 (DeviceManager.startUpgrade), 连接设备并把进度与结果交给
 * TransferListener. 一次只升级一台设备.
 */
public class UpgradeService extends BaseMessageCodes {

    /** result code: no session could be made for the file */
    public static final int ERROR_FILE = 2;
    /** result code: another upgrade is running */
    public static final int ERROR_BUSY = 6;

    private static UpgradeService instance;

    private Context context;
    private DeviceCallback stateListener;
    private BaseBleSession session;
    private TransferListener listener;

    /**
     * Shared by every session; only UPGRADE_SUCCESS and UPGRADE_FAILURE end the upgrade, and all
     * other states are ignored here.
     */
    private final DeviceCallback sessionCallback = new DeviceCallback() {
        @Override
        public void onPacketReceived(BleCommand command, String mac, UpgradeState state, int code) {
            if (state == UpgradeState.UPGRADE_SUCCESS || state == UpgradeState.UPGRADE_FAILURE) {
                finish(mac, state, code);
            }
        }

        @Override
        public void onCommandProgress(String mac, CommandType2 command, int progress) {
            // A local copy is taken because finish may null the field from another thread between
            // the check and the call.
            TransferListener l = listener;
            if (l != null) {
                l.onProgress(progress);
            }
        }
    };

    private UpgradeService() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized UpgradeService getInstance() {
        if (instance == null) {
            instance = new UpgradeService();
        }
        return instance;
    }

    /** stateListener hears of state changes (onCommand) */
    public void init(Context context, DeviceCallback stateListener) {
        this.context = context;
        this.stateListener = stateListener;
    }

    public synchronized boolean isUpgrading() {
        return session != null;
    }

    public synchronized void startUpgrade(String mac, java.io.File file, TransferListener listener) {
        // A busy service answers at once through the new listener and leaves the running upgrade
        // untouched.
        if (session != null) {
            listener.onComplete(mac, UpgradeState.UPGRADE_FAILURE, ERROR_BUSY);
            return;
        }
        BleCommand command = DeviceManager.getInstance().startUpgrade(context, mac, file);
        // A null result also lands here, because instanceof is false for null.
        if (!(command instanceof BaseBleSession)) {
            printLog(buildErrorLog(mac, "no upgrade session for file " + file, LogMessageType.Upgrade_Message, null, false));
            listener.onComplete(mac, UpgradeState.UPGRADE_FAILURE, ERROR_FILE);
            return;
        }
        // Session and listener are stored before connect, so callbacks raised during connect
        // already find them.
        this.session = (BaseBleSession) command;
        this.listener = listener;
        session.setCallback(sessionCallback);
        setState(SessionState.UPGRADE_FIRMWARE_VERSION);
        session.connect(mac, session.getProtocolQueue(), ConnectStatus.UPGRADING);
    }

    /** stops the running upgrade; the listener hears of a failure */
    public synchronized void cancel() {
        if (session != null) {
            session.stop();
            // The address is read before finish clears the session field.
            finish(session.getAddress(), UpgradeState.UPGRADE_FAILURE, ERROR_BUSY);
        }
    }

    private synchronized void finish(String mac, UpgradeState state, int code) {
        TransferListener l = listener;
        BaseBleSession s = session;
        // Fields are cleared before the listener runs. The monitor is reentrant, so a listener
        // that starts a new upgrade from onComplete is not rejected as busy.
        session = null;
        listener = null;
        if (s != null) {
            s.release();
        }
        setState(SessionState.FREE);
        if (l != null) {
            l.onComplete(mac, state, code);
        }
    }

    private void setState(SessionState state) {
        if (stateListener != null) {
            stateListener.onCommand(this, state);
        }
    }
}
