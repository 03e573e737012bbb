/*
 * Runs one A5 pedometer pairing as a step machine on BaseBleSession. connect resets the
 * per-attempt flags and opens GATT with the step queue. execute performs currentStep: it reads,
 * enables indications, writes frames to the A5 write characteristic, or waits. Finished writes
 * return through onWriteFinished, which runs the next step, while the random-number and confirm
 * steps pause until inputAnswer supplies the app's answer. The result reaches the callback at most
 * once per pairing, because handlePairingResult only reports while PAIRING and then sets FREE.
 * Success, cancel, timeout and exhausted retries all pass through it.
 */
package com.calrovia.ble.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.CallbackAdapter;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.PairedConfirmState;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.protocol.codec.PacketBuilder;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.util.AddressUtils;

import java.nio.charset.Charset;
import java.util.Queue;
import java.util.UUID;

/**
 * Pairing of an A5 pedometer: the device id is read, the device's login is answered, then the
 * device's random number and its pair confirmation are handed to the app (CMD_RANDOM_NUMBER,
 * CMD_PAIRED_CONFIRM), whose answers (inputAnswer) are written back; the result goes to the
 * callback's onDeviceStatus.
 */
public class DeviceConnection extends BaseBleSession {

    /** the pairing result when the app confirms */
    static final int RESULT_SUCCESS = 0;

    /**
     * The device being paired. Its address is the one named when the app is asked for the random
     * number and for confirmation.
     */
    final LsDeviceInfo session;
    /**
     * Rebuilt on every connect and bound to protocolHandler; it encodes each frame that execute
     * writes.
     */
    PacketBuilder dataHandler;
    /**
     * The frame whose type and sequence the auth response echoes. It must be set before
     * WRITE_AUTH_RESPONSE runs, or that step throws NullPointerException.
     */
    DataPackage lastPackage;
    String prefix = "";
    String pairingRandom;
    boolean authPassed;
    boolean indicateEnabled;
    boolean randomReceived;
    boolean confirmReceived;
    /** the app confirmed the pairing */
    boolean success;
    /**
     * Incremented by every reconnectDevice and never reset by connect, so it counts retries across
     * attempts.
     */
    int retryCount;
    /**
     * Removed from the handler in cancelConnection, so a pairing that ends there cannot also time
     * out.
     */
    final Runnable timeoutRunnable = new CancelConnectTask(this);
    /**
     * Stays -1 until updateConnectionResult sets it. This value is what PROCESSING_PAIRED_RESULTS
     * reports.
     */
    private int pairResult = -1;
    private Queue pairingQueue;
    private final ConnectCallback listener = new PedometerConnectionCallback(this);
    private final CipherCallback protocolHandler = new PedometerProtocolHandler(this);
    private final CallbackAdapter resultListener = new ConnectionStateListener(this);

    public DeviceConnection(String mac, LsDeviceInfo device, Context context) {
        super(mac);
        super.init(mac, device, context);
        this.session = device;
    }

    @Override
    public void connect(String mac, Queue queue, ConnectStatus status) {
        // Requires a FREE session, a valid MAC and a queue. Otherwise a warning is posted and
        // nothing connects.
        if (ConnectStatus.FREE != connectStatus || !BluetoothAdapter.checkBluetoothAddress(mac) || queue == null) {
            postMessage(createMessage(mac, "failed to send connect device request,status=" + connectStatus,
                    LogMessageType.Warning_Message, null, false));
            return;
        }
        // Flags from an earlier attempt are cleared so that a reconnect does not skip the
        // random-number or confirm steps.
        authPassed = false;
        indicateEnabled = false;
        randomReceived = false;
        confirmReceived = false;
        success = false;
        pairResult = -1;
        pairingQueue = queue;
        dataHandler = new DataCommandParser(mac, protocolHandler);
        connectGatt(mac, queue, listener, status);
    }

    @Override
    public void connectDevice(BluetoothDevice device, Queue queue, boolean flag, ConnectStatus status) {
        connect(device.getAddress(), queue, status);
    }

    static void executeStep(DeviceConnection connection, DfuStep step) {
        connection.execute(step);
    }

    private void execute(DfuStep step) {
        currentStep = step;
        switch (step) {
            case READ_DEVICE_ID:
                // If the read cannot be started, the machine moves straight on to the next step
                // instead of waiting for a result.
                if (!readCharacteristic(BleUuids.DEVICE_ID_CHARACTERISTIC_UUID)) {
                    execute(nextStep());
                }
                break;
            case SET_INDICATE_FOR_CHARACTERISTICS:
                indicateEnabled = false;
                enableCharacteristics(null, null);
                break;
            case WRITE_AUTH_RESPONSE:
                // Answers the stored frame with payload {1}, reusing its packet type and sequence
                // number.
                write(dataHandler.buildResponsePacket(lastPackage.getPacketType(), new byte[] { 1 }, lastPackage.getSequence()));
                break;
            case RECEIVE_RANDOM_NUMBER:
                // Until randomReceived is set, this step does nothing. inputAnswer only acts once
                // currentStep has moved to WRITE_RANDOM_NUMBER_CHECK_RESULT, so the step is
                // advanced before the app is asked.
                if (randomReceived) {
                    nextStep();
                    getCommandSender().send(session.getAddress(), CommandType2.CMD_RANDOM_NUMBER);
                }
                break;
            case WRITE_RANDOM_NUMBER_CHECK_RESULT:
                // A null answer is written as an empty payload; otherwise the answer's UTF-8 bytes
                // are written.
                write(dataHandler.encode(pairingRandom == null ? new byte[0] : pairingRandom.getBytes(Charset.forName("UTF-8"))));
                break;
            case RECEIVE_CONFIRM_PAIR:
                if (confirmReceived) {
                    nextStep();
                    getCommandSender().send(session.getAddress());
                }
                break;
            case WRITE_PAIR_CONFIRM_RESULT:
                // The app's decision goes to the device as one byte: 1 when confirmed, 0
                // otherwise.
                write(dataHandler.encode(new byte[] { (byte) (success ? 1 : 0) }));
                break;
            case PROCESSING_PAIRED_RESULTS:
                // Reports pairResult and continues. With success true and
                // updateConnectionResult(device, 3), the callback gets 0; without that update, it
                // gets -1.
                handlePairingResult(this, session, pairResult);
                execute(nextStep());
                break;
            case WRITE_DISCONNECT:
                write(currentTask == null ? null : currentTask.getData());
                break;
            default:
                // Any step not handled above ends the pairing with CANCEL, reporting -1 while
                // still PAIRING.
                cancelConnection(CloseReason.CANCEL, -1);
                break;
        }
    }

    private void write(byte[] data) {
        // Every frame goes to the same A5 service and write characteristic, with response type
        // UNKNOWN.
        writeData(data, BleUuids.A5_SERVICE_UUID, BleUuids.A5_WRITE_UUID, 2, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
    }

    /** the app's answer to the device's request */
    public void inputAnswer(CommandType2 type, Object data) {
        // An answer that does not match the step now waiting is ignored. A matching one stores the
        // data and re-runs that step, which writes it.
        if (type == CommandType2.CMD_RANDOM_NUMBER && currentStep == DfuStep.WRITE_RANDOM_NUMBER_CHECK_RESULT) {
            pairingRandom = String.valueOf(data);
            execute(currentStep);
        } else if (type == CommandType2.CMD_PAIRED_CONFIRM && currentStep == DfuStep.WRITE_PAIR_CONFIRM_RESULT) {
            // Only a PairedConfirmInfo in state PAIRING_SUCCESS confirms the pairing. Null or any
            // other object is sent to the device as 0.
            success = data instanceof PairedConfirmInfo
                    && ((PairedConfirmInfo) data).getState() == PairedConfirmState.PAIRING_SUCCESS;
            execute(currentStep);
        }
    }

    /** a write finished: the step after the written one runs */
    void onWriteFinished() {
        // After the confirm write, the step machine stops here and resultListener is told instead.
        // After WRITE_DISCONNECT, nothing further runs.
        if (currentStep == DfuStep.WRITE_PAIR_CONFIRM_RESULT) {
            resultListener.onString(address);
        } else if (currentStep != DfuStep.WRITE_DISCONNECT) {
            execute(nextStep());
        }
    }

    void afterDataRead() {
        processNext();
    }

    /** a characteristic the session read, handed on as raw data */
    void handleCharacteristicData(UUID service, UUID characteristic, byte[] value) {
        if (getCallback() != null) {
            getCallback().onRawData(address, value, service, characteristic, AddressUtils.formatUuid(characteristic));
        }
    }

    /** the pairing's outcome: 0 confirmed, -1 refused */
    void updateConnectionResult(LsDeviceInfo device, int result) {
        // A confirmed pairing always yields 0. For example, success false with result 3 stores 3.
        pairResult = success ? RESULT_SUCCESS : result;
    }

    void reportConnectionState(DfuStep step) {
        execute(step);
    }

    String getDisconnectInfo() {
        return describeStep();
    }

    static void updateConnectionState(DeviceConnection connection, ConnectionStatus status) {
        connection.setConnectionState(status);
        // Only CONNECTED_SUCCESS, DISCONNECTED and CONNECTED_FAILED reach the callback; other
        // states are only recorded.
        if (connection.getCallback() != null && (status == ConnectionStatus.CONNECTED_SUCCESS
                || status == ConnectionStatus.DISCONNECTED || status == ConnectionStatus.CONNECTED_FAILED)) {
            connection.getCallback().onProtocolEvent(connection.address, status, connection);
        }
    }

    static void handleClose(DeviceConnection connection, CloseReason reason, int code) {
        connection.cancelConnection(reason, code);
    }

    static void handlePairingResult(DeviceConnection connection, LsDeviceInfo device, int code) {
        // Because the status becomes FREE after the first call, a later call (for example from
        // cancelConnection after PROCESSING_PAIRED_RESULTS) reports nothing.
        if (ConnectStatus.PAIRING == connection.connectStatus && connection.getCallback() != null) {
            connection.getCallback().onDeviceStatus(device, code);
        }
        connection.setStatus(ConnectStatus.FREE);
    }

    /** ends the pairing; a failure code other than REQUEST's is the pairing result */
    void cancelConnection(CloseReason reason, int code) {
        handler.removeCallbacks(timeoutRunnable);
        // REQUEST, used by stop, closes without a result. Every other reason reports the code
        // while still PAIRING.
        if (reason != CloseReason.REQUEST) {
            handlePairingResult(this, session, code);
        }
        close(reason);
        setStatus(ConnectStatus.FREE);
    }

    /** tries the pairing again, twice at most */
    void reconnect() {
        // retryCount 0 or 1 schedules another try after 1000 ms. Since reconnectDevice increments
        // it, the third disconnect reports -1.
        if (retryCount < 2) {
            handler.postDelayed(reconnectRunnable, 1000L);
        } else {
            handlePairingResult(this, session, -1);
        }
    }

    @Override
    protected void reconnectDevice() {
        // With Bluetooth off, no retry is made and code 5 is reported.
        if (!BluetoothManager2.getInstance().isEnabled()) {
            handlePairingResult(this, session, 5);
            return;
        }
        retryCount++;
        setStatus(ConnectStatus.FREE);
        // The status is set to FREE first because connect refuses any other status. The pairing
        // queue is rebuilt for the device, and the attempt is made as PAIRING.
        connect(address, ProtocolStacks.getPairingQueue(session), ConnectStatus.PAIRING);
    }

    @Override
    protected void onConnectTimeout() {
        // A connect timeout cancels the pairing and reports code 9.
        cancelConnection(CloseReason.CANCEL, 9);
    }

    @Override
    protected void handleMessage(Message msg) {
    }

    @Override
    public void onConnectionEvent(ConnectionEvent event) {
        // This session does not carry pushed commands, so each one fails at once with code 7.
        if (getPushListener() != null) {
            getPushListener().onPushFailed(address, event.getCommand(), 7);
        }
    }

    @Override
    public int getReconnectCount() {
        return retryCount;
    }

    @Override
    public UpgradeState getUpgradeState() {
        return UpgradeState.UNKNOWN;
    }

    @Override
    public void stop() {
        // Closes without reporting a result, because REQUEST is skipped in cancelConnection, and
        // then releases the session.
        cancelConnection(CloseReason.REQUEST, -1);
        release();
    }
}
