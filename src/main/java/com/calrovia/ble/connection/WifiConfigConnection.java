/*
 * Runs one BLE session that connects to a device, reads device info when needed, enables
 * characteristic notifications, then writes the Wi-Fi ssid and password packet by packet and
 * reports the config result to the DeviceCallback. handleStep drives each step and is re-entered
 * from WifiConfigCallback as GATT operations complete. ConnectTimeoutTask bounds a connect
 * attempt, and reconnect retries a dropped link up to five times. Reporting a result sets
 * workingStatus from CONFIG_WIFI_PASSWORD to FREE, and finishConfig clears tasks, timers and the
 * retry count before closing.
 */
package com.calrovia.ble.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigResult;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * BLE session that writes the Wi-Fi ssid and password to a device and reports the config result.
 */
@SuppressLint({"DefaultLocale", "InlinedApi"})
public class WifiConfigConnection extends BaseBleSession {
    // First service UUID from discovery; every ssid and password packet is written to this
    // service.
    UUID            serviceUuid;
    ProtocolType    protocolType;
    private int     reconnectCount;
    private String  password;
    // Posted by the callback at connect start and removed in stopTimers.
    Runnable        timeoutTask   = new ConnectTimeoutTask(this);
    private String  ssid;
    // Last reported result; a repeated failure with the same value is dropped.
    private ConfigResult configResult;
    private ConnectCallback callback      = new WifiConfigCallback(this);
    // notifications are on (ENABLE_DONE)
    boolean characteristicsEnabled;

    public WifiConfigConnection(String macAddress, LsDeviceInfo bindDevice, Context context) {
        super(macAddress);
        super.init(macAddress, bindDevice, context);
        reconnectCount = 0;
        pendingRequest = null;
        pendingCommand = null;
    }


    // Steps that wait on the device return after issuing their GATT operation and are continued by
    // the callback, while a step with nothing to do calls nextStep directly. Any step not handled
    // here ends the session with CANCEL.
    void handleStep(final DfuStep step) {
        switch (step) {
            case READ_DEVICE_INFO:
                if(needReadDeviceInfo()){
                    super.readDeviceInfo((List)null);
                }else{
                    handleStep(nextStep());
                }
                break;
            case SET_INDICATE_FOR_CHARACTERISTICS: {
                // Cleared before enabling, so only the callback's ENABLE_DONE sets it again.
                characteristicsEnabled = false;
                super.enableCharacteristics((List) null, deviceProfile.getCharacteristics());
            }
            break;
            case WRITE_WIFI_SSID: {
                // Only the first packet is sent here; sendNextWifiChunk sends the rest as each
                // write completes. A null or empty packet list cancels the session.
                ArrayList<byte[]> list =pendingCommand.getPackets();
                if (null == list || list.size() <= 0) {
                    printLog(createActionLog(deviceAddress, "failed to write wifi ssid,is null...", LogMessageType.Warning_Message, null, true));
                    finishConfig(CloseReason.CANCEL);
                    return;
                }
                sendPacket(pendingCommand.getPackets().remove(0));

            }
            break;
            case WRITE_WIFI_PASSWORD: {
                ArrayList<byte[]> list =pendingCommand.getPackets();
                if (null == list || list.size() <= 0) {
                    printLog(createActionLog(deviceAddress, "failed to write wifi password,is null...", LogMessageType.Warning_Message, null, true));
                    finishConfig(CloseReason.CANCEL);
                    return;
                }
                sendPacket(pendingCommand.getPackets().remove(0));
            }
            break;
            case WAITING_FOR_DISCONNECT : {
                DeviceLogger.log(this, "failed to config device's wifi password...", 1);
                // Code 23 when Bluetooth is off, 24 otherwise.
                int erroCode =  !BluetoothManager2.getInstance().isBluetoothEnabled() ? 23 : 24;
                notifyConfigResult(deviceInfo, ConfigResult.CONFIG_FAILURE, erroCode);
                finishConfig(CloseReason.CANCEL);
                break;
            }
            default:
                finishConfig(CloseReason.CANCEL);
                break;
        }

    }

    /**
     * Schedules another connect attempt, or gives up after five attempts.
     */
    final void reconnect() {
        // reconnectCount is raised only in reconnectDevice, so counts 0 to 4 schedule another try
        // after one second. Once five retries have raised it to 5, the session ends, goes FREE and
        // reports DISCONNECTED.
        if (reconnectCount < 5) {
            printLog(formatLog("reconnect device with count=" + reconnectCount, 1));
            handler.postDelayed(reconnectRunnable, 1000L);
        } else {
            printLog(formatLog("failed to reconnect device with count=" + reconnectCount, 1));
            finishConfig(CloseReason.CANCEL);
            workingStatus = ConnectStatus.FREE;
            if (null != getDeviceCallback()) {
                getDeviceCallback().onDeviceConnectionChanged(getDeviceId(), ConnectionStatus.DISCONNECTED, this);
            }
        }
    }

    /**
     * Writes the next packet of the current ssid or password command once the previous one was written.
     */
    final void sendNextWifiChunk() {
        // Packets are removed from the list as they are sent, so its size is the number still to
        // write.
        if (currentStep == DfuStep.WRITE_WIFI_SSID) {
            if (pendingCommand.getPackets() != null && pendingCommand.getPackets().size() > 0) {
                sendPacket(pendingCommand.getPackets().remove(0));
            } else {
                handleStep(nextStep());
            }
        } else if (currentStep == DfuStep.WRITE_WIFI_PASSWORD) {
            if (pendingCommand.getPackets() != null && pendingCommand.getPackets().size() > 0) {
                sendPacket(pendingCommand.getPackets().remove(0));
            } else {
                // With the password list empty, the step is only advanced, not run; what follows
                // comes from the 0x81 notification or a disconnect in the callback.
                currentStep = nextStep();
            }
        }
    }

    void notifyConfigResult(final LsDeviceInfo newInfo, final ConfigResult configResult, final int errorCode) {
        // Only a repeated failure is dropped, so the timeout, finishConfig and disconnect paths
        // cannot report failure twice in a row; a success is always passed on.
        if (this.configResult == configResult && ConfigResult.CONFIG_FAILURE == configResult) {
            return;
        }
        this.configResult = configResult;
        String detail = "call back config results >> failure";
        boolean result = false;
        if (ConfigResult.CONFIG_SUCCESS == configResult) {
            detail = "call back config results >> success";
            result = true;
        }
        printLog(createActionLog(deviceAddress, detail, LogMessageType.Pair_Results, null, result));
        if (null != getDeviceCallback()) {
            getDeviceCallback().onConfigResult(deviceInfo, configResult, errorCode);
        }
        // FREE marks the result as reported: finishConfig and the disconnect handler act only on
        // CONFIG_WIFI_PASSWORD, and connect requires FREE.
        workingStatus = ConnectStatus.FREE;
    }

    @SuppressLint("InlinedApi")
    private void sendPacket(byte[] commandBytes) {
        writeData(commandBytes, serviceUuid, BleUuids.WIFI_WRITE_CHARACTERISTIC,2, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
        runNextTask();
    }

    void onConnectState(final ConnectionStatus connectionStatus) {
        updateConnectionStatus(connectionStatus);
        // Every status is stored, but only success, failure and disconnect are passed to the
        // DeviceCallback.
        if (ConnectionStatus.CONNECTED_SUCCESS == connectionStatus || ConnectionStatus.DISCONNECTED == connectionStatus || ConnectionStatus.CONNECTED_FAILED == connectionStatus) {
            System.err.println("callback device connect state >>" + connectionStatus);
            if (null != getDeviceCallback()) {
                getDeviceCallback().onDeviceConnectionChanged(getDeviceId(), connectionStatus, this);
            }
        }
    }

    @SuppressLint("NewApi")
    void finishConfig(CloseReason cReason) {
        // Still configuring means no result was reported yet, so a failure with code 24 goes out
        // before teardown.
        if (ConnectStatus.CONFIG_WIFI_PASSWORD == workingStatus) {
            printLog(formatLog("failed to config device,status error >>" + getStatusDescription(), 1));
            notifyConfigResult(deviceInfo, ConfigResult.CONFIG_FAILURE, 24);
        }
        super.clearTasks();
        // Stops a pending timeout or reconnect from firing after the session has finished.
        stopTimers();
        reconnectCount = 0;
        // REQUEST comes from stop and from the requested-disconnect path, which release resources
        // themselves, so close is skipped.
        if (CloseReason.REQUEST != cReason) {
            close(cReason);
        }
    }

    @Override
    public void stop() {
        // finishConfig runs last with REQUEST: it reports failure 24 if a config was still under
        // way, but does not call close.
        stopTimers();
        releaseResources();
        super.stopConnecting();
        finishConfig(CloseReason.REQUEST);
    }

    @Override
    public int getReconnectCount() {
        return reconnectCount;
    }

    @Override
    public ConnectionStatus getConnectionState() {
        return connectionStatus;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    // a characteristic the session read (device information): handed on as raw data
    void handleReadData(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // Forwarded only when a callback is set and data is non-null; the last argument is the
        // formatted characteristic UUID.
        if (getDeviceCallback() != null && data != null) {
            getDeviceCallback().onRawData(deviceAddress, data, serviceUuid, characteristicUuid, com.calrovia.ble.util.AddressUtils.formatUuid(characteristicUuid));
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void stopTimers() {
        // Also removes this session's timeout and reconnect runnables from the handler.
        super.stopTimers();
        if (null != handler) {
            handler.removeCallbacks(timeoutTask);
            handler.removeCallbacks(reconnectRunnable);
        }

    }


    // The base-session timeout and message hooks do nothing here; connect attempts are bounded by
    // timeoutTask instead.
    @Override
    protected void onConnectTimeout() {

    }

    @Override
    protected void handleMessage(Message message) {
    }

    @Override
    protected void onNotifyTimeout(BleTask task) {
    }

    @Override
    protected void onWriteTimeout(BleTask task) {

    }

    @Override
    protected void onReadTimeout(BleTask task) {
    }

    @Override
    public void setCallback(DeviceCallback callback) {
        super.setCallback(callback);
    }

    @Override
    public void onConnectionEvent(ConnectionEvent event) {

    }

    @Override
    protected void reconnectDevice() {
        // With Bluetooth off, the retry is abandoned with failure 23.
        if( !BluetoothManager2.getInstance().isBluetoothEnabled()){
            printLog(createLog(deviceAddress, "failed to reconnect device,bluetooth status error..", LogMessageType.Reconnect_Message, null, false));
            notifyConfigResult(deviceInfo, ConfigResult.CONFIG_FAILURE, 23);
            finishConfig(CloseReason.CANCEL);
        }else{
            // Reset to FREE first, because connect refuses to start unless workingStatus is FREE.
            workingStatus = ConnectStatus.FREE;
            ++reconnectCount;
            String msg = "reconnect device with count=" + reconnectCount;
            printLog(createLog(deviceAddress, msg, LogMessageType.Reconnect_Message, null, true));
            // A fresh queue is built from the stored ssid and password, so setSsid and setPassword
            // must have been called before a reconnect.
            Queue queue = ProtocolStacks.getWifiConfigQueue(ssid, password);
            connect(deviceAddress, queue, ConnectStatus.CONFIG_WIFI_PASSWORD);
        }
    }

    @Override
    public String getAddress() {
        return deviceAddress;
    }

    @Override
    public void connect(String address, Queue queue, ConnectStatus configStatus) {
        // Rejected requests only log and return; no DeviceCallback call is made.
        if (ConnectStatus.FREE != workingStatus) {
            String message = "failed to send connect device request,status error=" + workingStatus;
            printLog(createActionLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
            return;
        }
        if (!BluetoothAdapter.checkBluetoothAddress(address) || null == queue) {
            String message = "failed to send connect device request with address=" + address;
            printLog(createActionLog(deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
            return;
        }
        // Cleared so that each attempt's enable step starts from a known state.
        characteristicsEnabled = false;
        super.connectWithCallback(address, queue, callback, configStatus);
    }

    // Does nothing; connections go through connect instead.
    @Override
    public void connectDevice(BluetoothDevice device, Queue queue, boolean autoConnect, ConnectStatus status) {

    }

    @Override
    public UpgradeState getUpgradeState() {
        // A Wi-Fi config session has no upgrade state.
        return null;
    }
}
