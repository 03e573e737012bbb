/*
 * Drives a BLE pairing or unbind exchange as a sequence of DfuStep stages. onDataReceived performs
 * the current step, and handleWriteComplete moves on only once a write has finished and the
 * device's answer has been recorded in authReceived, registerResult, bindResult or unbindResult.
 * Steps that need app input hand control to the callback and wait for inputDeviceId, confirmBind
 * or inputUnbindState, which act only when currentStep matches. Writes other than auth writes are
 * serialized through writeQueue and released one at a time by onWriteDone. Failures, timeouts and
 * exhausted reconnects go through closeWithResult, which reports at most one result and tears the
 * connection down.
 */
package com.calrovia.ble.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.FeatureInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.BindInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.PairResultCodes;
import com.calrovia.ble.bean.enums.RegisterState;
import com.calrovia.ble.bean.enums.UnbindResultCodes;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bean.enums.UserSlot;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.CipherCodec;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.FlowStep;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.bloodpressure.session.WriteRequest;
import com.calrovia.ble.util.ByteUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({"DefaultLocale", "InlinedApi"})
public class PairingSession extends BaseBleSession {

    // Rebuilt for each accepted connect call and bound to that device address; every command
    // payload and the auth result are encoded through it.
    CipherCodec cipherCodec;
    boolean authReceived;
    FeatureInfo featureInfo;
    DataPackage dataPackage;
    // Null means no register answer has been recorded yet; handleWriteComplete acts only on 1
    // (continue) and 2 (register failure).
    Integer registerResult;
    Integer bindResult;
    private BindInfo bindInfo;
    private Integer bindState;
    private String deviceId;
    private RegisterState registerState;
    boolean registerResponseReceived;
    private Queue connectQueue;
    Integer unbindResult;
    String authCode = "";
    private boolean bindFlow = false;
    // Only notifyPairResult assigns this, and it reports only while the value is DEFAULT, so a
    // session reports at most one result.
    private PairStatus pairStatus = PairStatus.DEFAULT;
    private boolean deviceInfoCached = false;
    // The head of the queue is the non-auth write currently on the wire; later writes wait behind
    // it until onWriteDone polls the head.
    Queue writeQueue = new LinkedList();
    private CipherCallback cipherCallback = new CipherCallbackHandler(this);
    private ConnectCallback connectCallback = new ConnectEventListenerImpl(this);
    Runnable reconnectTask = new ReconnectTask(this);
    Runnable resendTask = new ResendTask(this);
    // Incremented by reconnectDevice and reset to 0 by closeSession; reconnectOrFail stops
    // retrying once it reaches 2.
    int reconnectCount = 0;
    // set when indications are on (ENABLE_DONE); with the auth request it lets the auth result go out
    boolean indicateReady;
    static final long RESEND_DELAY = 5000L;
    // the last write that went out, sent again by resendTask when the device does not answer
    private WriteRequest lastWrite;

    // Sends a command through the overridden queueWrite with write type 1 and UNKNOWN command and
    // response types, so non-auth characteristics are serialized through writeQueue.
    @SuppressLint({"InlinedApi"})
    private void writeCommand(byte[] bArr, UUID uuid, UUID uuid2) {
        queueWrite(bArr, uuid, uuid2, 1, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
        processNext();
    }

    // Calls super.queueWrite directly, bypassing the override, so a dequeued or resent request is
    // not added to writeQueue a second time; a null request, such as peek on an empty queue, sends
    // nothing.
    private void sendWriteRequest(WriteRequest writeRequest) {
        if (writeRequest != null) {
            super.queueWrite(writeRequest.getData(), writeRequest.getServiceUuid(), writeRequest.getCharacteristicUuid(), writeRequest.getWriteType(), writeRequest.getCommandType(), writeRequest.getResponseType());
            processNext();
        }
    }

    // A write finished: a queued write goes out next (auth writes are not queued).
    void onWriteDone(UUID characteristicUuid) {
        if (!BleUuids.AUTH_CHARACTERISTIC_UUID.equals(characteristicUuid)) {
            this.lastWrite = (WriteRequest) this.writeQueue.poll();
            sendWriteRequest((WriteRequest) this.writeQueue.peek());
        }
    }

    // Resends only while still PAIRING, so a resend that fires after the session has closed does
    // nothing.
    void resendLastWrite() {
        if (this.lastWrite != null && ConnectStatus.PAIRING == this.connectStatus) {
            sendWriteRequest(this.lastWrite);
        }
    }

    // Removes both this class's reconnectTask and the base reconnectRunnable, so a pending delayed
    // reconnect cannot reopen a closed session.
    private void cancelReconnect() {
        if (this.handler != null) {
            this.handler.removeCallbacks(this.reconnectTask);
            this.handler.removeCallbacks(this.reconnectRunnable);
        }
    }

    final void cancelResend() {
        if (this.handler != null) {
            handleMessage(createInfo(this.deviceKey, "cancel resend", LogMessageType.Warning_Message, null, true));
            this.handler.removeCallbacks(this.resendTask);
        }
    }

    // Retries the connection at most twice, then reports the pairing as failed.
    final void reconnectOrFail() {
        // Example: the first failure, with count 0, schedules reconnectRunnable after 1000 ms;
        // reconnectDevice raises the count to 1, and the next failure schedules again; once it is
        // 2, the session closes with FAIL.
        if (this.reconnectCount < 2) {
            handleMessage(logLine("reconnect device with count=" + this.reconnectCount, 1));
            this.handler.postDelayed(this.reconnectRunnable, 1000L);
            return;
        }
        handleMessage(logLine("failed to reconnect device with count=" + this.reconnectCount, 1));
        closeWithResult(CloseReason.CANCEL, PairStatus.FAIL);
        // Forces FREE even when closeWithResult skipped notifyPairResult because the status was no
        // longer PAIRING.
        this.connectStatus = ConnectStatus.FREE;
        if (getCallback() != null) {
            getCallback().onConnectionStateChanged(getAddress(), ConnectionStatus.DISCONNECTED, this);
        }
    }

    // Called when a write completes. It advances the flow only if the matching device answer is
    // already stored; otherwise it logs and returns, leaving the step for the answer to drive.
    final void handleWriteComplete() {
        // A write still pending takes priority, so the step logic runs only after the last
        // outstanding write has completed.
        if (peekPendingWrite(false) != null) {
            processNext();
            return;
        }
        switch (this.currentStep) {
            case RECEIVE_AUTH:
                if (!this.authReceived) {
                    handleMessage(createInfo(this.deviceKey, "write complete slower than ACK", LogMessageType.Warning_Message, null, true));
                    return;
                }
                // The step after RECEIVE_AUTH must be WRITE_AUTH_RESPONSE; any other step is
                // logged and the flow is not advanced.
                this.currentStep = nextStep();
                if (this.currentStep != DfuStep.WRITE_AUTH_RESPONSE) {
                    handleMessage(logLine("receive auth flow err,currentWorkingflow:" + this.currentStep, 2));
                    return;
                }
                onDataReceived(this.currentStep);
                return;
            case RECEIVE_REGISTER_RESULT:
                if (this.registerResult == null) {
                    handleMessage(createInfo(this.deviceKey, "write complete slower than ACK", LogMessageType.Warning_Message, null, true));
                    return;
                }
                // Register result 1 continues to the following step, 2 closes with REGISTER_FAIL,
                // and any other value leaves the flow where it is.
                switch (this.registerResult) {
                    case 1:
                        onDataReceived(nextStep());
                        return;
                    case 2:
                        closeWithResult(CloseReason.CANCEL, PairStatus.REGISTER_FAIL);
                        return;
                    default:
                        return;
                }
            case RECEIVE_BIND_RESULT:
            case USER_INFO_CONFIRM:
                if (this.bindResult == null) {
                    handleMessage(createInfo(this.deviceKey, "write complete slower than ACK", LogMessageType.Warning_Message, null, true));
                    return;
                }
                // Bind result 1 reports SUCCESS and 2 reports FAIL; any other value reports
                // nothing, but the flow still moves to the next step.
                switch (this.bindResult) {
                    case 1:
                        notifyPairResult(this.deviceInfo, PairStatus.SUCCESS);
                        break;
                    case 2:
                        notifyPairResult(this.deviceInfo, PairStatus.FAIL);
                        break;
                }
                // The next step is typically WRITE_DISCONNECT, which closes with SUCCESS; an
                // already reported result is kept because notifyPairResult reports only once.
                onDataReceived(nextStep());
                return;
            case RECEIVE_UNBIND_RESULT:
                if (this.unbindResult == null) {
                    handleMessage(createInfo(this.deviceKey, "write complete slower than ACK", LogMessageType.Warning_Message, null, true));
                    return;
                }
                switch (this.unbindResult) {
                    case 1:
                        notifyPairResult(this.deviceInfo, PairStatus.SUCCESS);
                        break;
                    case 2:
                        notifyPairResult(this.deviceInfo, PairStatus.FAIL);
                        break;
                }
                onDataReceived(nextStep());
                return;
            default:
                return;
        }
    }

    // Must run after super.connect: containsBindNotice iterates protocolQueue, which the
    // constructor sets to null, and bindFlow selects the bind or unbind branch of auth and result
    // reporting.
    private void resetAuthFlags() {
        this.indicateReady = false;
        this.indicateReady = false;
        this.bindFlow = containsBindNotice();
    }

    // A flow containing a bind notice step is a pairing flow, otherwise it is an unbind flow.
    private boolean containsBindNotice() {
        Iterator it = this.protocolQueue.iterator();
        while (it.hasNext()) {
            FlowStep flowStep = (FlowStep) it.next();
            if (flowStep.getStep() == DfuStep.WRITE_BIND_NOTICE) {
                return true;
            }
        }
        return false;
    }

    // XORs the hex value with the MAC address and left-pads the result to 12 hex digits.
    private String xorWithMac(String hex, String macAddress) {
        // The MAC has its colons stripped and is parsed as a 48-bit hex number, so it fits in a
        // long; Long.parseLong throws NumberFormatException for input that is not hex or above
        // Long.MAX_VALUE.
        return ByteUtils.leftPad(Long.toHexString(Long.parseLong(macAddress.replace(":", ""), 16) ^ Long.parseLong(hex, 16)), 12);
    }

    // Performs one step. It either starts a write or read, waits for input from the device or the
    // app, or skips ahead by calling itself with nextStep().
    void onDataReceived(DfuStep dfuStep) {
        switch (dfuStep) {
            case RECEIVE_REGISTER_RESULT:
                // If the register answer came in before this step was reached, it moves on at
                // once; otherwise it waits for the answer to drive the flow.
                if (this.registerResponseReceived) {
                    onDataReceived(nextStep());
                    return;
                }
                return;
            // These steps only wait; handleWriteComplete reports their result and moves on once
            // the write has completed and the result is stored.
            case RECEIVE_BIND_RESULT:
            case RECEIVE_UNBIND_RESULT:
            case USER_INFO_CONFIRM:
                return;
            case WRITE_DISCONNECT:
                closeWithResult(CloseReason.CLOSE, PairStatus.SUCCESS);
                return;
            // The auth result is written only when the auth request and indication readiness have
            // both been seen; if either is missing, it returns and writes nothing.
            case RECEIVE_AUTH:
                if (this.authReceived && this.indicateReady) {
                    writeAuthResult(true);
                }
                return;
            case READ_DEVICE_INFO:
                // The read is skipped when the device need not be read or when deviceInfoCached is
                // set; deviceInfoCached is set by READ_FEATURE_INFO, so a reconnect does not read
                // the device info again.
                if (!shouldReadFromDevice() || this.deviceInfoCached) {
                    if (this.deviceInfoCached) {
                        String str = "R<<cache deviceInfo=" + this.deviceInfo;
                        handleMessage(createInfo(this.deviceInfo.getMacAddress(), str, LogMessageType.Warning_Message, null, false));
                        onDataReceived(nextStep());
                        return;
                    }
                    onDataReceived(nextStep());
                    return;
                }
                super.requestCommand(DeviceCommandPolicy.READ_DEVICE_INFO);
                return;
            case READ_FEATURE_INFO:
                this.deviceInfoCached = true;
                // Feature info is requested from the device only if it is needed and not held yet;
                // a held featureInfo is reused and the step skipped.
                if (shouldReadFromDevice() && this.featureInfo == null) {
                    ArrayList arrayList = new ArrayList();
                    arrayList.add("A641");
                    super.readFeatureInfo(arrayList);
                    return;
                } else if (this.featureInfo != null) {
                    String message = "R<<cache feature=" + this.featureInfo;
                    handleMessage(createInfo(this.deviceKey, message, LogMessageType.Warning_Message, null, false));
                    onDataReceived(nextStep());
                    return;
                } else {
                    onDataReceived(nextStep());
                    return;
                }
            case SET_INDICATE_FOR_CHARACTERISTICS:
                // The device-answer flags are cleared before indications are enabled, so answers
                // from an earlier connection attempt cannot satisfy this attempt's waits.
                this.authReceived = false;
                this.indicateReady = false;
                this.registerResponseReceived = false;
                this.registerResult = null;
                this.bindResult = null;
                this.unbindResult = null;
                super.enableCharacteristics(null, null);
                return;
            case REQUEST_DEVICE_ID:
                // Without a device id or register state, currentStep moves to the next step, which
                // inputDeviceId expects to be WRITE_REGISTER, and the app is asked through
                // onString with CMD_DEVICE_ID; values kept from an earlier attempt skip the
                // request.
                if (this.deviceId == null && this.registerState == null) {
                    this.currentStep = nextStep();
                    handleMessage(createNotice(this.deviceKey, "call back request deviceId,next flow " + this.currentStep, LogMessageType.Warning_Message, null, false));
                    getCallback().onString(this.deviceInfo.getMacAddress(), CommandType2.CMD_DEVICE_ID);
                    return;
                }
                onDataReceived(nextStep());
                return;
            case WRITE_REGISTER:
                writeCommand(this.cipherCodec.encrypt(CommandBuilder.buildRegisterDevicePacket(this.deviceId, this.registerState)), BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
                return;
            case WRITE_AUTH_RESPONSE:
                // featureInfo must be set by this point. A bind flow needs supportsBindAuth and
                // sends auth mode 1, an unbind flow needs supportsUnbindAuth and sends mode 2, and
                // a device lacking support closes with FAIL.
                if (this.bindFlow) {
                    if (this.featureInfo.supportsBindAuth()) {
                        writeCommand(this.cipherCodec.encrypt(CommandBuilder.buildDeviceAuthPacket(true, this.authCode, 1)), BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
                        return;
                    }
                    closeWithResult(CloseReason.CLOSE, PairStatus.FAIL);
                    return;
                }
                if (this.featureInfo.supportsUnbindAuth()) {
                    writeCommand(this.cipherCodec.encrypt(CommandBuilder.buildDeviceAuthPacket(true, this.authCode, 2)), BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
                    return;
                }
                closeWithResult(CloseReason.CLOSE, PairStatus.FAIL);
                return;
            case REQUEST_BIND_STATE:
                // Same handshake as the device id: currentStep moves on to WRITE_BIND_NOTICE, the
                // app is asked through onDisconnected with the MAC, and confirmBind supplies
                // bindInfo and bindState.
                if (this.bindInfo == null && this.bindState == null) {
                    this.currentStep = nextStep();
                    handleMessage(createNotice(this.deviceKey, "call back request bind state,next flow " + this.currentStep, LogMessageType.Warning_Message, null, false));
                    getCallback().onDisconnected(this.deviceInfo.getMacAddress());
                    return;
                }
                onDataReceived(nextStep());
                return;
            case WRITE_BIND_NOTICE:
                // bindState must be non-null here; confirmBind sets it before re-running this
                // step.
                writeCommand(this.cipherCodec.encrypt(CommandBuilder.buildBindNoticePacket(this.bindInfo, this.bindState.intValue())), BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
                return;
            case WRITE_USER_INFO:
                ProductUserInfo userInfo = this.deviceInfo.getProductUserInfo();
                // Without user info, no user-info write is sent; currentStep jumps to
                // RECEIVE_BIND_RESULT and the auth result is written on the auth characteristic.
                if (userInfo == null) {
                    handleMessage(createNotice(this.deviceKey, "no need to update user info,next", LogMessageType.Warning_Message, null, false));
                    this.currentStep = DfuStep.RECEIVE_BIND_RESULT;
                    writeAuthResult(true);
                    return;
                }
                byte[] encrypt = this.cipherCodec.encrypt(CommandBuilder.createCommand(ConfigInfo.A6_WEIGHT_SCALE_USER_INFO, userInfo).getData());
                handleMessage(createNotice(this.deviceKey, "update user info on pairing mode " + ByteUtils.toHexString(encrypt), LogMessageType.Warning_Message, null, false));
                writeCommand(encrypt, BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
                return;
            // Always asks the app, with no cached value; currentStep moves on to
            // WRITE_UNBIND_NOTICE, where inputUnbindState expects it.
            case REQUEST_UNBIND_STATE:
                this.currentStep = nextStep();
                handleMessage(createNotice(this.deviceKey, "call back request unbind state,next flow " + this.currentStep, LogMessageType.Warning_Message, null, false));
                getCallback().onDeviceLost(this.deviceInfo.getMacAddress());
                return;
            case WRITE_UNBIND_NOTICE:
                writeCommand(this.cipherCodec.encrypt(CommandBuilder.buildUnbindNoticePacket(UserSlot.USER1)), BleUuids.SERVICE_UUID, BleUuids.WRITE_CHARACTERISTIC_UUID);
                return;
            // Any step not handled above ends the session as a cancelled failure.
            default:
                closeWithResult(CloseReason.CANCEL, PairStatus.FAIL);
                return;
        }
    }

    // Maps the outcome to a numeric code and reports it once. Bind flows report through
    // onDeviceStatus and unbind flows through onDeviceRssi, for example TIMEOUT gives 9 when
    // binding and 8 when unbinding.
    private void notifyPairResult(LsDeviceInfo lsDeviceInfo, PairStatus pairStatus) {
        int unbindCode;
        int bindCode;
        // Nothing is reported without a callback or after a first result; either way connectStatus
        // still becomes FREE below.
        if (getCallback() != null && this.pairStatus == PairStatus.DEFAULT) {
            this.pairStatus = pairStatus;
            if (this.bindFlow) {
                switch (pairStatus) {
                    case REGISTER_FAIL:
                        bindCode = 9;
                        break;
                    case SUCCESS:
                        bindCode = 0;
                        break;
                    case FAIL:
                    case FAILED_USER_CANCEL:
                        bindCode = 4;
                        break;
                    case FAILED_BLUETOOTH_CLOSE:
                        bindCode = 5;
                        break;
                    case TIMEOUT:
                        bindCode = 9;
                        break;
                    default:
                        bindCode = -2;
                        break;
                }
                handleMessage(createInfo(this.deviceKey, "call back paired results >> " + PairResultCodes.getDescription(bindCode), LogMessageType.Pair_Results, null, PairStatus.SUCCESS == pairStatus));
                getCallback().onDeviceStatus(lsDeviceInfo, bindCode);
            } else {
                switch (pairStatus) {
                    case SUCCESS:
                        unbindCode = 0;
                        break;
                    case FAIL:
                        unbindCode = -1;
                        break;
                    case FAILED_USER_CANCEL:
                        unbindCode = 4;
                        break;
                    case FAILED_BLUETOOTH_CLOSE:
                        unbindCode = 5;
                        break;
                    case TIMEOUT:
                        unbindCode = 8;
                        break;
                    default:
                        unbindCode = -2;
                        break;
                }
                handleMessage(createInfo(this.deviceKey, "call back unbind results >> " + UnbindResultCodes.getDescription(unbindCode), LogMessageType.Pair_Results, null, PairStatus.SUCCESS == pairStatus));
                getCallback().onDeviceRssi(lsDeviceInfo, unbindCode);
            }
        }
        // Leaving PAIRING here stops a later closeWithResult from reporting again.
        this.connectStatus = ConnectStatus.FREE;
    }

    // Every status is recorded, but only connected, disconnected and connect-failed changes are
    // forwarded to the callback.
    void handleConnectionState(ConnectionStatus connectionStatus) {
        updateConnectState(connectionStatus);
        if ((ConnectionStatus.CONNECTED_SUCCESS == connectionStatus || ConnectionStatus.DISCONNECTED == connectionStatus || ConnectionStatus.CONNECTED_FAILED == connectionStatus) && getCallback() != null) {
            getCallback().onConnectionStateChanged(getAddress(), connectionStatus, this);
        }
    }

    // Writes to the auth characteristic, which queueWrite sends straight away without writeQueue
    // and onWriteDone ignores.
    private void writeAuthResult(boolean z) {
        writeCommand(this.cipherCodec.encodeAuthResult(z), BleUuids.SERVICE_UUID, BleUuids.AUTH_CHARACTERISTIC_UUID);
    }

    @SuppressLint({"NewApi"})
    private void closeWithResult(CloseReason closeReason, PairStatus pairStatus) {
        // A result is reported only while still PAIRING. Because notifyPairResult sets FREE,
        // closing twice reports once, and the connection is closed either way.
        if (ConnectStatus.PAIRING == this.connectStatus) {
            handleMessage(logLine("failed to pair device,status error >>" + getStatusText(), 1));
            notifyPairResult(this.deviceInfo, pairStatus);
        }
        closeSession(closeReason);
    }

    // Closes the connection, drops any pending resend and reconnect, and resets the retry count. A
    // REQUEST close, which stop uses, does not call notifyClose.
    private void closeSession(CloseReason closeReason) {
        super.closeConnection();
        cancelResend();
        cancelReconnect();
        this.reconnectCount = 0;
        if (CloseReason.REQUEST != closeReason) {
            notifyClose(closeReason);
        }
    }

    @Override
    public void stop() {
        // Reports FAILED_USER_CANCEL if pairing was still running, then tears down the connection,
        // clears working state and releases the base session.
        closeWithResult(CloseReason.REQUEST, PairStatus.FAILED_USER_CANCEL);
        super.closeConnection();
        cancelReconnect();
        resetWorkingState();
        super.release();
    }

    @Override
    protected void onReadTimeout(BleTask task) {
        handleMessage(createMessage(this.deviceKey, "failed to read character,times out....", LogMessageType.Read_Character, null, false));
        // While Bluetooth is off, a read timeout is only logged and the session stays open.
        if (!BluetoothManager2.getInstance().isEnabled()) {
            handleMessage(createMessage(this.deviceKey, "unhandle read character request,bluetooth status error..", LogMessageType.Warning_Message, null, false));
            return;
        }
        closeWithResult(CloseReason.CANCEL, PairStatus.FAIL);
    }

    @Override
    protected void onWriteTimeout(BleTask task) {
    }

    @Override
    public String getDeviceKey() {
        return this.deviceKey;
    }

    @Override
    public ConnectionStatus getConnectionState() {
        return this.connectState;
    }

    @Override
    public UpgradeState getUpgradeState() {
        return null;
    }

    @Override
    public int getReconnectCount() {
        return this.reconnectCount;
    }

    @Override
    protected void onNotifyTimeout(BleTask task) {
    }

    @Override
    protected void onConnectTimeout() {
    }

    // Writes other than the auth characteristic are queued and sent one at a time.
    @Override
    protected synchronized void queueWrite(byte[] bArr, UUID uuid, UUID uuid2, int i, CommandType2 commandType2, PacketResponseType packetResponseType) {
        // A non-auth write is sent at once only when the queue is empty, then added as the new
        // tail; for example, with one write in flight a second one waits until onWriteDone sends
        // it.
        WriteRequest writeRequest = new WriteRequest(bArr, uuid, uuid2, i, commandType2, packetResponseType);
        if (!uuid2.equals(BleUuids.AUTH_CHARACTERISTIC_UUID)) {
            if (this.writeQueue.size() == 0) {
                super.queueWrite(bArr, uuid, uuid2, i, commandType2, packetResponseType);
            }
            this.writeQueue.add(writeRequest);
        } else {
            super.queueWrite(bArr, uuid, uuid2, i, commandType2, packetResponseType);
        }
    }

    @Override
    public void onConnectionEvent(ConnectionEvent connectionEvent) {
    }

    @Override
    public void connectDevice(BluetoothDevice device, Queue flowQueue, boolean workOnCurrentThread, ConnectStatus connectStatus) {
    }

    @Override
    protected void handleMessage(Message message) {
    }

    @Override
    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void reconnectDevice() {
        // If Bluetooth is off, no retry is made; the session closes with FAILED_BLUETOOTH_CLOSE.
        if (!BluetoothManager2.getInstance().isEnabled()) {
            handleMessage(createMessage(this.deviceKey, "failed to reconnect device,bluetooth status error..", LogMessageType.Reconnect_Message, null, false));
            closeWithResult(CloseReason.CANCEL, PairStatus.FAILED_BLUETOOTH_CLOSE);
            return;
        }
        // connect rejects any status other than FREE, so the status is cleared before the retry.
        this.connectStatus = ConnectStatus.FREE;
        this.reconnectCount++;
        handleMessage(createMessage(this.deviceKey, "reconnect device with count=" + this.reconnectCount, LogMessageType.Reconnect_Message, null, true));
        // Replays the copy of the step queue saved by the last accepted connect.
        connect(this.deviceKey, this.connectQueue, ConnectStatus.PAIRING);
    }

    @Override
    public void connect(String deviceAddress, Queue queue, ConnectStatus connectStatus) {
        // A request is rejected while a session is active, or for an invalid address or null
        // queue; this.deviceInfo must be non-null, since the log line reads its MAC.
        if (ConnectStatus.FREE != this.connectStatus) {
            handleMessage(createInfo(this.deviceInfo.getMacAddress(), "failed to send connect device request,status error=" + this.connectStatus, LogMessageType.Warning_Message, null, false));
        } else if (!BluetoothAdapter.checkBluetoothAddress(deviceAddress) || queue == null) {
            handleMessage(createInfo(this.deviceInfo.getMacAddress(), "failed to send connect device request with address=" + deviceAddress, LogMessageType.Warning_Message, null, false));
        } else {
            this.cipherCodec = new CipherCodec(deviceAddress, this.cipherCallback);
            super.connect(deviceAddress, queue, this.connectCallback, connectStatus);
            // Keeps its own copy of the step queue for reconnectDevice to reuse.
            this.connectQueue = new LinkedList(queue);
            resetAuthFlags();
        }
    }

    // Accepted only at WRITE_REGISTER, where REQUEST_DEVICE_ID left the flow; it stores the values
    // and re-runs the step so the register packet is sent.
    public void inputDeviceId(String deviceId, RegisterState state) {
        if (DfuStep.WRITE_REGISTER == this.currentStep) {
            handleMessage(createInfo(this.deviceKey, "device pair,app input deviceId success", LogMessageType.Warning_Message, "", true));
            this.deviceId = deviceId;
            this.registerState = state;
            onDataReceived(this.currentStep);
            return;
        }
        handleMessage(createInfo(this.deviceKey, "input deviceId err, flow err..." + this.currentStep, LogMessageType.Warning_Message, null, false));
    }

    public void inputUnbindState(boolean unbindState) {
        if (DfuStep.WRITE_UNBIND_NOTICE == this.currentStep) {
            // A refusal from the app ends the unbind as a user cancel; a confirmation sends the
            // unbind notice.
            if (!unbindState) {
                closeWithResult(CloseReason.CANCEL, PairStatus.FAILED_USER_CANCEL);
                return;
            }
            onDataReceived(this.currentStep);
        } else {
            handleMessage(createInfo(this.deviceKey, "input unbind state err, flow err..." + this.currentStep, LogMessageType.Warning_Message, null, false));
        }
    }

    // Accepted only at WRITE_BIND_NOTICE. It stores the bind answer, copies the state into the
    // device info and its user info when present, then sends the bind notice.
    public void confirmBind(int state, BindInfo bindInfo) {
        if (DfuStep.WRITE_BIND_NOTICE == this.currentStep) {
            handleMessage(createInfo(this.deviceKey, "device pair,app input confirm, state=" + bindInfo, LogMessageType.Warning_Message, "", true));
            this.bindInfo = bindInfo;
            this.bindState = Integer.valueOf(state);
            if (this.deviceInfo.getProductUserInfo() != null) {
                this.deviceInfo.getProductUserInfo().setBindValue(state);
            }
            this.deviceInfo.setBindValue(state);
            onDataReceived(this.currentStep);
            return;
        }
        handleMessage(createInfo(this.deviceKey, "input pairing state err, flow err..." + this.currentStep, LogMessageType.Warning_Message, null, false));
    }

    // Flow queues are cleared after init; steps arrive only through connect, which must run before
    // resetAuthFlags can inspect protocolQueue.
    public PairingSession(String life_api_deviceKey, LsDeviceInfo face_api_deviceInfo, Context context) {
        super(life_api_deviceKey);
        init(life_api_deviceKey, face_api_deviceInfo, context);
        this.reconnectCount = 0;
        this.protocolQueue = null;
        this.pendingSteps = null;
    }
}
