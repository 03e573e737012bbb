/*
 * Drives a firmware upload over GATT as a step machine. connect reads the file once and opens the
 * link. After that, each finished write reaches handleWriteResponse and each device answer reaches
 * handleUpgradeData; both pick the next DfuStep and run it through executeStep. writeCommand sends
 * both control commands and file packets, choosing the service from the characteristic.
 * upgradeState reports progress to the upgrade listener and also marks a resumed session, so a
 * reconnect skips the mode command. Timeouts and unknown steps end in closeSession, which reports
 * failure unless the close was requested.
 */
package com.calrovia.ble.dfu;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.FlowStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.command.protocol.WechatPacketBuilder;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.PacketBuilder;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.util.DataConverter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Upgrade with a vendor firmware package (DeviceCommandPolicy.isFirmwarePackage). After the auth,
 * the device is switched into upgrade mode and gets, on the upgrade service: the file header, the
 * file in packets of FlowStep.PACKET_SIZE bytes, the verify command, download complete and start
 * upgrading. A device that restarts into upgrade mode is connected again and the upgrade goes on.
 * Commands go to UPGRADE_CONTROL_UUID, file packets to UPGRADE_PACKET_UUID:
 * <ul>
 * <li>upgrade mode: 01</li>
 * <li>file header: 02, file size (4 bytes, little endian), CRC-32 of the file (4 bytes, little endian)</li>
 * <li>verify: 03, CRC-32 of the file</li>
 * <li>download complete: 04</li>
 * <li>start upgrading: 05</li>
 * </ul>
 */
public class UpgradeSession extends BaseBleSession {

    /**
     * Opcodes forming the first byte of each control command; handleUpgradeData also matches
     * COMMAND_VERIFY as the first byte of the device's answer.
     */
    static final byte COMMAND_UPGRADE_MODE = 0x01;
    static final byte COMMAND_FILE_HEADER = 0x02;
    static final byte COMMAND_VERIFY = 0x03;
    static final byte COMMAND_DOWNLOAD_COMPLETE = 0x04;
    static final byte COMMAND_START_UPGRADING = 0x05;

    LsDeviceInfo device;
    String logKey;
    ProtocolType protocolType;
    /**
     * Rebuilt on each connect, so every link starts the auth exchange with a fresh builder.
     */
    PacketBuilder cipherHandler;
    DataPackage loginPackage;
    String authCode;
    /**
     * connect clears authReceived, authWriteDone and indicateEnabled and sets discoveringServices
     * on every link; disablingNotifications is not reset there.
     */
    boolean authReceived;
    boolean authWriteDone;
    boolean indicateEnabled;
    boolean disablingNotifications;
    boolean discoveringServices;
    /** the file still to be sent when the device restarts into upgrade mode */
    File pendingUpgrade;

    private final File file;
    /**
     * Starts as UNKNOWN. Once UPGRADE_FAILURE is set, setUpgradeState ignores every later change,
     * so a failed session can never report success.
     */
    private UpgradeState upgradeState = UpgradeState.UNKNOWN;
    /**
     * The whole file is held in memory and read once; it is kept across reconnects, so the
     * announced size and CRC stay the same.
     */
    private byte[] image;
    /**
     * Packets not yet sent; executeStep removes them from the front, so frameCount minus the
     * remaining size is the number sent.
     */
    private List<byte[]> frames;
    /**
     * Total packet count fixed at header time, giving progress a stable denominator.
     */
    private int frameCount;
    private final CipherCallback authCallback = new AuthCallback(this);
    private final ConnectCallback connectCallback = new ConnectCallback(this);

    public UpgradeSession(Context context, String mac, Queue queue, File file) {
        super(mac);
        super.init(context, mac, queue);
        this.file = file;
        this.logKey = mac;
        this.device = new LsDeviceInfo();
        this.device.setMacAddress(mac);
        this.device.setProtocolType(ProtocolType.WECHAT.toString());
    }

    @Override
    public void connect(String mac, Queue queue, ConnectStatus status) {
        // Only a FREE session with a queue may connect, which is why resumeUpgrade sets FREE
        // first.
        if (ConnectStatus.FREE != connectStatus || queue == null) {
            printLog(buildErrorLog(logKey, "failed to upgrade,status error=" + connectStatus, LogMessageType.Upgrade_Message, null, false));
            return;
        }
        // The file is read only on the first connect; a failed read reports failure with code 2
        // and skips connecting.
        if (image == null && !readImage()) {
            setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
            return;
        }
        cipherHandler = new WechatPacketBuilder(device, authCallback);
        authReceived = false;
        authWriteDone = false;
        indicateEnabled = false;
        discoveringServices = true;
        // On a resumed upgrade the state stays UPGRADING, which executeStep later uses to skip the
        // mode switch.
        if (upgradeState != UpgradeState.UPGRADING) {
            setUpgradeState(UpgradeState.CONNECT_DEVICE, 0);
        }
        connectGatt(mac, queue, connectCallback, status);
    }

    private boolean readImage() {
        if (file == null || !file.isFile()) {
            return false;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // Reads in a loop because read may return fewer bytes than asked for; a negative
            // return before the buffer is full fails the read.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    return false;
                }
                read += n;
            }
        } catch (IOException e) {
            printLog(buildErrorLog(logKey, "failed to read upgrade file," + e, LogMessageType.Program_Exception, null, false));
            return false;
        }
        // image is set only after the whole file is read, so a failed read leaves it null and the
        // next connect tries again.
        image = data;
        return true;
    }

    @Override
    public void connectDevice(BluetoothDevice device, Queue queue, boolean flag, ConnectStatus status) {
        connect(device.getAddress(), queue, status);
    }

    /** the next step of the workflow */
    void executeStep(DfuStep step) {
        // currentStep is recorded first, because the write and data callbacks compare against it
        // to decide what comes next.
        currentStep = step;
        switch (step) {
            case SET_INDICATE_FOR_CHARACTERISTICS:
                if (!enableCharacteristics(null, null)) {
                    closeSession(CloseReason.CANCEL);
                }
                break;
            case WRITE_AUTH_RESPONSE_FOR_WECHAT:
                writeCommand(cipherHandler.encode(logKey, new byte[] { 1 }, authCode), BleUuids.AUTH_WRITE_UUID, 2);
                break;
            case WRITE_UPGRADE_MODE_TO_DEVICE:
                // For a resumed upgrade this recursive call skips the mode command and runs the
                // following step within the same call.
                if (upgradeState == UpgradeState.UPGRADING) {
                    // connected again in upgrade mode: the file goes on
                    executeStep(nextStep());
                } else {
                    // Set before the mode write goes out, so it is already in place whenever the
                    // restart happens.
                    pendingUpgrade = file;
                    setUpgradeState(UpgradeState.ENTER_UPGRADE_MODE, 0);
                    writeCommand(new byte[] { COMMAND_UPGRADE_MODE }, BleUuids.UPGRADE_CONTROL_UUID, 2);
                }
                break;
            case WRITE_UPGRADE_FILE_HEADER:
                // Each run of this step rebuilds the packet list from the whole image, so sending
                // starts again at the first packet.
                frames = splitImage();
                frameCount = frames.size();
                // For example a 1000-byte file gives 02, then E8 03 00 00, then the four CRC bytes
                // low byte first: 9 bytes in all.
                writeCommand(command(COMMAND_FILE_HEADER, image.length, crc()), BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_FILE_DATA_TO_DEVICE:
                // Packets are written without response; each completion callback sends the next
                // packet through handleWriteResponse.
                writeCommand(frames.remove(0), BleUuids.UPGRADE_PACKET_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                progress();
                break;
            case WRITE_START_VERIFY_COMMAND:
                writeCommand(command(COMMAND_VERIFY, crc()), BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_FILE_DOWNLOAD_COMPLETE_COMMAND:
                writeCommand(new byte[] { COMMAND_DOWNLOAD_COMPLETE }, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_START_UPGRADING_NOTIFY_COMMAND:
                writeCommand(new byte[] { COMMAND_START_UPGRADING }, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WAITING_TO_RECEIVE_DATA:
                // Reaching this step counts as success: the pending file is cleared and the
                // session closes with REQUEST, so no failure is reported.
                pendingUpgrade = null;
                setUpgradeState(UpgradeState.UPGRADE_SUCCESS, 0);
                closeSession(CloseReason.REQUEST);
                break;
            default:
                closeSession(CloseReason.CANCEL);
                break;
        }
    }

    private List<byte[]> splitImage() {
        List<byte[]> list = new ArrayList<byte[]>();
        // For a packet size of 20, a 45-byte image yields packets of 20, 20 and 5 bytes; the min
        // keeps the last packet short rather than padding it.
        for (int i = 0; i < image.length; i += FlowStep.PACKET_SIZE) {
            list.add(Arrays.copyOfRange(image, i, Math.min(image.length, i + FlowStep.PACKET_SIZE)));
        }
        return list;
    }

    private int crc() {
        CRC32 crc = new CRC32();
        crc.update(image);
        // The unsigned 32-bit value is cast to int with its bits unchanged, and command then
        // writes it low byte first.
        return (int) crc.getValue();
    }

    private static byte[] command(byte code, int... values) {
        // One opcode byte plus four little-endian bytes per value; with no values the command is
        // just the opcode.
        ByteBuffer buffer = ByteBuffer.allocate(1 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(code);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    private void progress() {
        int percent = DataConverter.calculateProgress(frameCount, frameCount - frames.size());
        Message msg = handler.obtainMessage();
        // Tag 3 marks a progress message, and handleMessage checks the same tag before reporting,
        // so the two must stay in step. For example, 100 packets with 40 left pass
        // calculateProgress(100, 60).
        msg.arg1 = 3;
        msg.arg2 = percent;
        handler.sendMessage(msg);
    }

    /** a write to the upgrade service finished: the next packet or step */
    void handleWriteResponse(byte[] value, UUID characteristic) {
        // The mode write's completion marks the session UPGRADING before moving on, which is what
        // lets a reconnect skip the mode command.
        if (currentStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
            setUpgradeState(UpgradeState.UPGRADING, 0);
            executeStep(nextStep());
        } else if (currentStep == DfuStep.WRITE_FILE_DATA_TO_DEVICE && !frames.isEmpty()) {
            executeStep(DfuStep.WRITE_FILE_DATA_TO_DEVICE);
        } else if (currentStep == DfuStep.WRITE_UPGRADE_FILE_HEADER || currentStep == DfuStep.WRITE_FILE_DATA_TO_DEVICE
                || currentStep == DfuStep.WRITE_FILE_DOWNLOAD_COMPLETE_COMMAND
                || currentStep == DfuStep.WRITE_START_UPGRADING_NOTIFY_COMMAND) {
            // A finished verify write does not advance here, because that step waits for the
            // device's answer in handleUpgradeData; completions for steps not named are ignored.
            executeStep(nextStep());
        }
    }

    /** the device's answer on the upgrade service: the verify result (03, 01 ok) */
    void handleUpgradeData(UUID service, UUID characteristic, byte[] value) {
        // Answers are read only while waiting for verify; a reply shorter than two bytes, or one
        // with another opcode, is ignored.
        if (currentStep == DfuStep.WRITE_START_VERIFY_COMMAND && value.length > 1 && value[0] == COMMAND_VERIFY) {
            if (value[1] == 1) {
                executeStep(nextStep());
            } else {
                // Failure is set with code 25 before closing, so closeSession's own failure report
                // with code 24 is swallowed by setUpgradeState.
                setUpgradeState(UpgradeState.UPGRADE_FAILURE, 25);
                closeSession(CloseReason.CANCEL);
            }
        }
    }

    /** the device restarted into upgrade mode: connect again and go on with the file */
    void resumeUpgrade() {
        pendingUpgrade = null;
        // Status goes back to FREE first, because connect refuses any other status.
        setStatus(ConnectStatus.FREE);
        connect(address, ProtocolStacks.getUpgradeQueue(), ConnectStatus.UPGRADING);
    }

    void writeCommand(byte[] data, UUID characteristic, int writeType) {
        // Only AUTH_WRITE_UUID goes to the auth service; every other characteristic is written on
        // the upgrade service.
        UUID service = characteristic.equals(BleUuids.AUTH_WRITE_UUID) ? BleUuids.AUTH_SERVICE_UUID : BleUuids.UPGRADE_SERVICE_UUID;
        writeData(data, service, characteristic, writeType, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
    }

    void disableNotifications(List<String> ids, String mac) {
        // On a true return nothing more happens here, so the workflow stays on the current step
        // until another callback advances it.
        if (!disableCharacteristics(ids, null)) {
            // nothing to switch off: the workflow goes on at once
            disablingNotifications = false;
            executeStep(nextStep());
        }
    }

    void closeSession(CloseReason reason) {
        // A requested close, or any close after success, reports nothing. Any other close fails
        // the upgrade with code 24, unless a failure was already reported.
        if (reason != CloseReason.REQUEST && upgradeState != UpgradeState.UPGRADE_SUCCESS) {
            setUpgradeState(UpgradeState.UPGRADE_FAILURE, 24);
        }
        close(reason);
        setStatus(ConnectStatus.FREE);
    }

    private void setUpgradeState(UpgradeState state, int code) {
        if (upgradeState == UpgradeState.UPGRADE_FAILURE) {
            return;
        }
        upgradeState = state;
        if (getUpgradeListener() != null) {
            getUpgradeListener().onUpgradeStateChanged(this, address, state, code);
        }
    }

    @Override
    public UpgradeState getUpgradeState() {
        return upgradeState;
    }

    @Override
    protected void handleMessage(Message msg) {
        if (msg.arg1 == 3 && getUpgradeListener() != null) {
            getUpgradeListener().onProgressChanged(address, msg.arg2);
        }
    }

    @Override
    protected void reconnectDevice() {
        // A reconnect of any cause resumes the upgrade through the same path as a restart into
        // upgrade mode.
        resumeUpgrade();
    }

    @Override
    protected void onConnectTimeout() {
        // A timeout ends the session as cancelled, which reports failure code 24 unless a failure
        // or success was already set.
        closeSession(CloseReason.CANCEL);
    }

    @Override
    protected void onWriteTimeout(BleTask task) {
        closeSession(CloseReason.CANCEL);
    }

    @Override
    public void onConnectionEvent(ConnectionEvent event) {
        // This session pushes no commands, so every push event is refused through the push
        // listener with code 7.
        if (getPushListener() != null) {
            getPushListener().onPushFailed(address, event.getCommand(), 7);
        }
    }

    @Override
    public void stop() {
        // stop clears the pending file and closes as REQUEST, so the upgrade listener hears of no
        // failure from here; UpgradeService reports the outcome itself.
        pendingUpgrade = null;
        closeSession(CloseReason.REQUEST);
        release();
    }
}
