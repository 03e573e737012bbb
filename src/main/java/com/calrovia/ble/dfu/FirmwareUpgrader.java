/*
 * Drives a firmware upgrade over BLE as a step machine built on BaseBleSession. connect or
 * connectDevice checks the file, starts parsing it asynchronously and opens the link. GATT replies
 * come back through handleResponse and handleLoginPacket, which advance currentStep with nextStep
 * and call handleWorkflowStep to write the next command or data frame through sendPacket. The
 * parse result and the device's reply to the start command can arrive in either order, so
 * whichever comes second starts the image-size step. Progress reaches the listener through the
 * handler, and onConnectionLost either retries a lost link or turns it into a final state.
 */
package com.calrovia.ble.dfu;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.BleManager;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.common.file.FileParseCallback;
import com.calrovia.ble.common.file.FileParser;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.protocol.BleCommandCodec;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.DataConverter;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/**
 * Smart device firmware upgrader.
 */
@SuppressLint("InlinedApi")
public class FirmwareUpgrader extends BaseBleSession {

    // handle hex file data
    private FileParser fileParser;
    // data command operator
    DataCommandParser gattOperator;
    // status of file_parse
    boolean fileReady = false;
    // file to parse
    private File firmwareFile;
    // file parse listener
    private FileParseCallback fileParseListener = new FileParseListener(this);
    // image type
    private int imageType;
    // product model
    private String modelName;
    // upgrade state
    private UpgradeState upgradeState;
    // protocol of device to upgrade
    ProtocolType protocolType;
    // byte size of image to download.
    int imageSize;
    // total frame count of file.
    int frameCount;
    boolean retryEnabled;
    // upgrade frames list,without init packet.
    List frameList;
    // whether the init packet is still pending
    boolean initPending;
    // whether the acknowledgement of the data frames is pending
    boolean frameAckPending;
    // count of data frame responses
    int frameCounter;
    // whether indication of the characteristics is enabled
    boolean indicateEnabled;
    // whether the login packet was received
    boolean loginReceived;
    // queue kept for reconnecting
    private Queue reconnectQueue;
    // the last progress reported (percent)
    private int currentProgress;

    // gatt data packet event listener
    private CipherCallback gattEventListener = new GattDataListener(this);
    // connection state listener
    private ConnectCallback connectCallback = new UpgradeCallback(this);

    /**
     * @param context Context.
     * @param userId  identifier passed to the session.
     * @param macList queue passed to the session.
     * @param file    firmware file
     */
    public FirmwareUpgrader(Context context, String userId, Queue macList, File file) {
        // The session base is set up first, then the state fields are reset. The parser is bound
        // to a listener that holds this instance, so parse results are written back into
        // frameList, imageSize and frameCount.
        super(userId);
        super.init(context, userId, macList);

        this.upgradeState = UpgradeState.UNKNOWN;
        this.reconnectCount = 0;
        this.pendingCommand = null;
        this.pendingResponse = null;
        this.firmwareFile = file;
        this.fileParser = new FileParser(fileParseListener);
    }

    /**
     * whether the device to upgrade may be reconnected.
     *
     * @return boolean -- true=bluetooth on, connecting state and reconnect count not exceeded,false=not.
     */
    private boolean isUpgradeConnected() {
        // Reconnecting needs Bluetooth on, one of the two connecting states, and reconnectCount at
        // most 4. reconnectDevice increments the count after this check, so counts 0 to 4 pass.
        // That allows five reconnect attempts before a further loss fails the upgrade.
        if (BluetoothManager2.getInstance().isBluetoothEnabled() && (UpgradeState.CONNECT_DEVICE == this.upgradeState
            || UpgradeState.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeState) && this.reconnectCount <= 4) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * handle device connection lost.
     */
    final void onConnectionLost() {
        // remove pending reconnect event
        handler.removeCallbacks(reconnectRunnable);
        // Because any pending reconnect was removed just above, repeated losses leave only one
        // delayed attempt queued.
        if (this.isUpgradeConnected()) {
            // delay 5000 ms,and reconnect device.
            handler.postDelayed(reconnectRunnable, 5000);
        } else {
            String operatingPath = getOperatingPath();
            // save log info
            saveLog(formatLog(deviceId, operatingPath,
                LogMessageType.Abnormal_Disconnect, null, true));
            // In ENTER_UPGRADE_MODE and UPGRADE_SUCCESS a dropped link is treated as success.
            // currentStatus goes back to FREE, which connect and connectDevice require before a
            // new connection.
            if (UpgradeState.ENTER_UPGRADE_MODE == upgradeState || UpgradeState.UPGRADE_SUCCESS == this.upgradeState) {
                if (UpgradeState.UPGRADE_SUCCESS == this.upgradeState) {
                    // handleResponse assigns UPGRADE_SUCCESS directly, without a callback, so this
                    // call is what reports success to the listener.
                    setUpgradeState(UpgradeState.UPGRADE_SUCCESS, 0);
                }
                // reset upgrade device status.
                this.currentStatus = ConnectStatus.FREE;
                if (getUpgradeListener() != null) {
                    if (UpgradeState.ENTER_UPGRADE_MODE == upgradeState) {
                        // device connect lost,notify upgrader that enter upgrade mode is succeed.
                        getUpgradeListener().onEnterUpgradeMode(deviceId);
                    }

                }
            } else {
                // Any other state fails the upgrade: code 24 with Bluetooth on, or code 23 with it
                // off. With Bluetooth off the session resources are also released.
                int errorType = 24;
                if (!BluetoothManager2.getInstance().isBluetoothEnabled()) {
                    errorType = 23;
                    // exit when bluetooth off.
                    release();
                }
                setUpgradeState(UpgradeState.UPGRADE_FAILURE, errorType);
            }
        }
    }

    /**
     * update upgrade progress.
     *
     * @param imageSize byte of firmware
     * @param count     count of total frame.
     * @param number    number of current frame.
     */
    private void updateProgress(int imageSize, int count, int number) {
        // Progress only moves forward: a percentage equal to or below the last one sent is
        // dropped, so each value reaches the listener at most once. The message is tagged arg1 = 3
        // so that handleMessage forwards arg2 to onProgress.
        int curProcess = DataConverter.calculateProgress(count, number);
        if (this.currentProgress != curProcess && this.currentProgress < curProcess) {
            this.currentProgress = curProcess;
            Message message = handler.obtainMessage();
            message.arg1 = 3;
            message.arg2 = this.currentProgress;
            handler.sendMessage(message);
        }
    }

    /**
     * handle working flow to upgrade device.
     *
     * @param dfuStep enum of dfu step
     */
    void handleStep(DfuStep dfuStep) {
        // Delegates to handleWorkflowStep and does not change currentStep.
        handleWorkflowStep(dfuStep);
    }

    /**
     * Performs the action of one step without advancing currentStep. Callers set currentStep
     * first, usually through nextStep. The device's reply to the write then comes back through
     * handleResponse, which chooses the next call.
     */
    void handleWorkflowStep(DfuStep dfuStep) {
        // A null step is logged, fails with code -1 and closes the upgrade.
        if (dfuStep == null) {
            String logMessage = "failed to handle working flow,program exception....";
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, false));

            setUpgradeState(UpgradeState.UPGRADE_FAILURE, -1);
            this.finishUpgrade(CloseReason.CANCEL);
            return;
        }

        switch (dfuStep) {
            case SET_INDICATE_FOR_CHARACTERISTICS:
                loginReceived = false;
                indicateEnabled = false;
                fileReady = false;
                // A device already in upgrade mode that uses the UPGRADE protocol gets a null
                // list; any other device gets a one-entry list. The three flags are cleared first,
                // so on this connection handleLoginPacket waits again for both the login packet
                // and the indication setup.
                if (UpgradeState.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeState &&
                    ProtocolType.UPGRADE == this.protocolType) {
                    enableCharacteristicIndications(null, gattOperator.getResponseType());
                } else {
                    List characteristicList = new ArrayList();
                    characteristicList.add("1531");
                    enableCharacteristicIndications(characteristicList, gattOperator.getResponseType());
                }
                break;
            case WRITE_UPGRADE_MODE_TO_DEVICE:
                // Going through setUpgradeState into ENTER_UPGRADE_MODE makes onConnectionLost
                // treat the next disconnect as success. No packet is written here; the method only
                // waits for a response.
                setUpgradeState(UpgradeState.ENTER_UPGRADE_MODE, 0);
                loginReceived = false;
                this.waitForResponse();
                break;
            case WRITE_START_DFU_COMMAND:
                // sending data.
                sendPacket(new byte[]{0x01, (byte) imageType,}, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_IMAGE_SIZE_COMMAND: {
                DeviceLogger.log(FirmwareUpgrader.this,
                    "upgrade Process >> write image size and check model to device.....", 3);

                // modelName must have been set through setImageInfo. It is padded with spaces to
                // at least 8 characters and never truncated, so "AB12" becomes "AB12    ".
                String cloneDesc = modelName;
                int length = cloneDesc.length();
                while (length < 8) {
                    cloneDesc = cloneDesc + " ";
                    length++;
                }

                byte[] cloneDescBytes = cloneDesc.getBytes();
                // The order is set before asIntBuffer because the view takes the byte order in
                // force when it is created. For example, a size of 70000 (0x00011170) is written
                // as 70 11 01 00, and the padded model bytes follow, giving 12 bytes for an
                // 8-character name.
                ByteBuffer buffer = ByteBuffer.allocate(4);
                buffer.order(ByteOrder.LITTLE_ENDIAN);
                buffer.asIntBuffer().put(imageSize);
                byte[] imageSizeArray = buffer.array();

                byte[] imageSizeData = new byte[imageSizeArray.length + cloneDescBytes.length];
                System.arraycopy(imageSizeArray, 0, imageSizeData, 0, imageSizeArray.length);
                System.arraycopy(cloneDescBytes, 0, imageSizeData, imageSizeArray.length,
                    cloneDescBytes.length);
                sendPacket(imageSizeData, BleUuids.UPGRADE_PACKET_UUID, 2);
                break;
            }
            case WRITE_INIT_DFU_COMMAND: {
                DeviceLogger.log(FirmwareUpgrader.this, "write init data to device.....", 3);

                // Three-byte init command: 0x08, then the low two bytes of 6 in little-endian
                // order, giving 08 06 00.
                byte[] initDataArray = new byte[3];
                initDataArray[0] = 0x08;
                ByteBuffer buffer1 = ByteBuffer.allocate(4);
                buffer1.order(ByteOrder.LITTLE_ENDIAN);
                buffer1.asIntBuffer().put(6);
                byte[] initByteData = buffer1.array();
                System.arraycopy(initByteData, 0, initDataArray, 1, 2);
                this.sendPacket(initDataArray, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            }
            case WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND:
                this.sendPacket(new byte[]{0x03,}, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_VALIDATE_FIRMWARE_COMMAND:
                this.sendPacket(new byte[]{0x04,}, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_ACTIVATE_AND_RESET_COMMAND:
                this.sendPacket(new byte[]{0x05,}, BleUuids.UPGRADE_CONTROL_UUID, 2);
                break;
            case WRITE_FILE_DATA_TO_DEVICE: {
                DeviceLogger.beginTiming();
                // current frame has send.
                this.frameAckPending = false;
                // Frames are taken from the head of frameList, so the number already sent is
                // frameCount minus the remaining size. With 100 frames and 40 left, this reports
                // frame 60. frameList must not be empty here; handleResponse checks its size
                // before calling.
                int currentFrameNumber = this.frameCount - this.frameList.size();
                DeviceLogger.log(FirmwareUpgrader.this, "hex file frame count:" + this.frameCount
                    + "; current frame number:" + currentFrameNumber, 3);

                // update process
                updateProgress(this.imageSize, this.frameCount, currentFrameNumber);
                byte[] savePacket = (byte[]) frameList.remove(0);
                // Data frames are written with writeType 1, which sendPacket keeps as no-response.
                // Commands pass 2 and get the default write type.
                sendPacket(savePacket, BleUuids.UPGRADE_PACKET_UUID, 1);
                break;
            }
            case WAITING_TO_RECEIVE_DATA: {
                DeviceLogger.log(FirmwareUpgrader.this, "waiting to receive the measure data ...", 2);
                break;
            }
            // Steps not listed above end the upgrade with CANCEL.
            default:
                this.finishUpgrade(CloseReason.CANCEL);
                break;
        }
    }

    /**
     * set upgrade state & callback.
     *
     * @param upgradeStatus enum of upgrade status.
     * @param errorCode     error code.
     */
    void setUpgradeState(UpgradeState upgradeStatus, int errorCode) {
        // UPGRADE_FAILURE is sticky: once it is set, later calls neither change the state nor
        // notify the listener, so the first error code reported wins. Code that assigns
        // upgradeState directly bypasses this check and sends no callback.
        if (UpgradeState.UPGRADE_FAILURE != upgradeState) {
            upgradeState = upgradeStatus;
            if (getUpgradeListener() != null) {
                getUpgradeListener().onUpgradeStateChanged(this, deviceId, upgradeState, errorCode);
            }
        }
    }

    /**
     * write the hex commands of the list to the device.
     *
     * @param uuidList   list of hex commands.
     * @param packetType response packet type.
     */
    private void enableIndications(List uuidList, PacketResponseType packetType) {
        // Each entry has any "[" and "]" removed and is written as a hex command to the protocol
        // service's write characteristic, with the packet-response command type. A null or empty
        // list writes nothing.
        if (uuidList != null && uuidList.size() > 0) {
            UUID serviceUuid = BleUuids.PROTOCOL_SERVICE_UUID;
            UUID characUUID = BleUuids.PROTOCOL_WRITE_UUID;
            for (int loopIndex = 0; loopIndex < uuidList.size(); loopIndex++) {
                String loopUUID = ((String) uuidList.get(loopIndex)).toString();
                loopUUID = loopUUID.replace("[", "");
                loopUUID = loopUUID.replace("]", "");

                writeHexCommand(loopUUID, serviceUuid, characUUID, 2,
                    CommandType2.PACKET_RESPONSE_COMMAND, packetType);
            }
        }
    }

    /**
     * @param packet     Response body.
     * @param characUUID characteristic uuid.
     */
    void handleResponse(byte[] packet, UUID characUUID) {
        // Each branch matches the step whose write this reply answers. After the start command,
        // the image-size step runs here only if the parser has already filled frameList and
        // imageSize; otherwise FileParseListener runs it when parsing completes. A next step other
        // than the image-size step ends the upgrade.
        if (this.currentStep == DfuStep.WRITE_START_DFU_COMMAND) {
            this.currentStep = this.nextStep();
            if (this.currentStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND) {
                if (this.frameList == null || this.frameList.size() <= 0 || this.imageSize <= 0) {
                    DeviceLogger.log(FirmwareUpgrader.this, "Waiting for hex file processor.....,", 3);
                } else {
                    this.handleWorkflowStep(this.currentStep);
                }
            } else {
                this.finishUpgrade(CloseReason.CANCEL);
            }
        } else if (this.currentStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND) {
            this.currentStep = this.nextStep();
            // The step after image size is run from here only when fileReady is set. Otherwise
            // currentStep is advanced and left waiting.
            if (this.fileReady) {
                this.handleWorkflowStep(this.currentStep);
            }
        } else if (this.currentStep == DfuStep.WRITE_INIT_DFU_COMMAND) {
            // initPending is cleared before moving on. At the end of the data transfer below, the
            // following step is run only while initPending is set.
            this.initPending = false;
            this.handleWorkflowStep(this.nextStep());
        } else if (this.currentStep == DfuStep.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND) {
            // UPGRADING is reported when the device accepts the receive-image command, and the
            // first data frame is sent at once.
            setUpgradeState(UpgradeState.UPGRADING, 0);
            this.handleWorkflowStep(this.nextStep());
        } else if (this.currentStep == DfuStep.WRITE_FILE_DATA_TO_DEVICE) {
            // While frames remain, each reply counts one frame and normally triggers the next one.
            // On counts that are multiples of six (6, 12, 18…), the next frame is sent only if
            // frameAckPending is set, and handleWorkflowStep clears that flag on every data send.
            // Once the list is empty, timing ends and currentStep advances.
            if (this.frameList.size() > 0) {
                this.frameCounter++;

                // every sixth frame goes on only when the acknowledgement flag is set
                if (this.frameCounter > 0 && this.frameCounter % 6 == 0) {
                    if (this.frameAckPending) {
                        this.handleWorkflowStep(this.currentStep);
                    }
                } else {
                    this.handleWorkflowStep(this.currentStep);
                }
            } else {
                DeviceLogger.endTiming();
                this.currentStep = this.nextStep();
                if (this.initPending) {
                    this.handleWorkflowStep(this.currentStep);
                }
            }
        } else if (this.currentStep == DfuStep.WRITE_ACTIVATE_AND_RESET_COMMAND) {
            // A null packet or a first byte of 0x05 counts as acceptance: the step advances and
            // UPGRADE_SUCCESS is assigned directly, with no callback, and onConnectionLost reports
            // it later. Any other reply resends the activate command.
            if (packet == null || 0x05 == packet[0]) {
                this.currentStep = this.nextStep();
                this.upgradeState = UpgradeState.UPGRADE_SUCCESS;
            } else {
                String logMessage = "resend activate and reset command...";
                saveLog(createLog(macAddress, logMessage, LogMessageType.Program_Exception, null, true));
                this.handleWorkflowStep(this.currentStep);
            }
        }
    }

    /**
     * write data to device.
     *
     * @param packetValue packet to send
     * @param uuid        characteristic uuid.
     * @param writeType   type of write
     */
    @SuppressLint("InlinedApi")
    private synchronized void sendPacket(byte[] packetValue, UUID uuid, int writeType) {
        // writeType is mapped onto Android's constants: 1 (WRITE_TYPE_NO_RESPONSE) stays
        // no-response, and any other value becomes WRITE_TYPE_DEFAULT.
        UUID serviceUUID = null, characUUID = null;
        int type = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE != writeType) {
            type = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }

        // A5 and both WeChat pedometer protocols always use the protocol write characteristic and
        // ignore the uuid argument. UPGRADE uses the upgrade service with the given
        // characteristic. Any other protocolType leaves both UUIDs null.
        if (this.protocolType == ProtocolType.A5 || this.protocolType == ProtocolType.WECHAT_PEDOMETER || this
            .protocolType == ProtocolType.WECHAT_CALL_PEDOMETER) {
            serviceUUID = BleUuids.PROTOCOL_SERVICE_UUID;
            characUUID = BleUuids.PROTOCOL_WRITE_UUID;
        } else if (this.protocolType == ProtocolType.UPGRADE) {
            serviceUUID = BleUuids.UPGRADE_SERVICE_UUID;
            characUUID = uuid;
        }

        writeCharacteristic(packetValue, serviceUUID, characUUID, type, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
        // Every write, data frames included, then waits for a response. The method is
        // synchronized, so two sendPacket calls never run at once on this instance.
        waitForResponse();
    }

    /**
     * upgrade execute catch error or complete.
     *
     * @param reason reason of complete.
     */
    @SuppressLint("NewApi")
    void finishUpgrade(CloseReason reason) {
        // Pending tasks and the timeout are always cleared, and the reconnect count is reset, so a
        // later connection starts with the full reconnect allowance. handleClose runs for every
        // reason except REQUEST, which stop passes after disconnecting by itself.
        super.clearTasks();
        super.cancelTimeout();
        this.reconnectCount = 0;

        if (CloseReason.REQUEST != reason) {
            this.handleClose(reason);
        }
    }

    /**
     * handle login command packet.
     *
     * @param packet login packet
     */
    void handleLoginPacket(String packet) {
        // Spaces are removed first so the hex text can be indexed by position. Characters 8–11 are
        // parsed as a hexadecimal sub-command and characters 12–15 are kept as the random value,
        // so the text needs at least 16 characters after stripping.
        packet = packet.replace(" ", "");
        int subCmd = Integer.valueOf(packet.substring(8, 12), 16);
        String mRand = packet.substring(12, 16);
        List uuidList = new ArrayList();
        // A sub-command equal to 10001 (hex 2711) builds frames from the random value and writes
        // them. The upgrade advances to the upgrade-mode step only when indications are already
        // enabled and the step is still SET_INDICATE_FOR_CHARACTERISTICS; otherwise the packet is
        // only logged.
        if (10001 == subCmd) {
            uuidList = BleCommandCodec.buildUpdateModeFrames(mRand);
            if (uuidList != null && uuidList.size() != 0) {
                enableIndications(uuidList, PacketResponseType.UNKNOWN);
                loginReceived = true;
                if (indicateEnabled && this.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    this.currentStep = this.nextStep();
                    if (this.currentStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                        this.handleWorkflowStep(currentStep);
                    } else {
                        String logMessage = "failed to write upgrade command,program exception....";
                        logMessage += this.getOperatingPath();
                        saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, false));
                        this.finishUpgrade(CloseReason.CANCEL);
                    }
                } else {
                    String logMessage = "repeat receive the login packet.....";
                    saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, false));
                }
            } else {
                this.finishUpgrade(CloseReason.CANCEL);
            }
        } else {
            // ignore login packet
            String logMessage = "not login packet,close characteristic.....";
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            // Any other sub-command writes a one-entry list through enableIndications, using the
            // parser's response type.
            uuidList.add("FEC8");
            enableIndications(uuidList, gattOperator.getResponseType());
        }
    }

    @Override
    protected void onReadTimeout(BleTask task) {

    }

    @Override
    protected void onWriteTimeout(BleTask task) {

    }


    @Override
    protected String getCommandPath() {
        // Only the command-writing steps have a path. It is the operating path with "operating/"
        // and "/command" removed, so "operating/x/command" becomes "x". All other steps return
        // null.
        if (this.currentStep == DfuStep.WRITE_START_DFU_COMMAND ||
            this.currentStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND ||
            this.currentStep == DfuStep.WRITE_INIT_DFU_COMMAND ||
            this.currentStep == DfuStep.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND ||
            this.currentStep == DfuStep.WRITE_VALIDATE_FIRMWARE_COMMAND ||
            this.currentStep == DfuStep.WRITE_ACTIVATE_AND_RESET_COMMAND) {
            String operatingPath = this.getOperatingPath();
            operatingPath = operatingPath.replace("operating/", "");
            operatingPath = operatingPath.replace("/command", "");
            return operatingPath;
        }

        return null;
    }

    @Override
    public void stop() {
        // Stopping before success records a failure: code 23 when the stored Bluetooth state is 10
        // or 13, otherwise code 26. setUpgradeState ignores this if a failure was already
        // reported.
        if (UpgradeState.UPGRADE_SUCCESS != upgradeState) {
            String exitReason = "";
            BleManager.updateBluetoothState();
            if (BleManager.bluetoothState == 10 || BleManager.bluetoothState == 13) {
                exitReason = "cancel device upgrade process by bluetooth off...";
                setUpgradeState(UpgradeState.UPGRADE_FAILURE, 23);
            } else {
                exitReason = "cancel device upgrade process by user...";
                setUpgradeState(UpgradeState.UPGRADE_FAILURE, 26);
            }

            saveLog(formatLog(deviceId, exitReason, LogMessageType.Upgrade_Message, null, true));
        }

        // Resources are released and the link dropped before finishUpgrade. Passing REQUEST clears
        // tasks and the timeout without calling handleClose.
        this.release();
        super.disconnect();
        this.finishUpgrade(CloseReason.REQUEST);
    }

    @Override
    protected void reconnectDevice() {
        // The reconnect path depends on upgradeState. CONNECT_UPGRADE_MODE_DEVICE reconnects with
        // UPGRADING status, CONNECT_DEVICE reconnects with ENTER_UPGRADE_MODE, and any other state
        // fails with code 24. Both reconnect paths use deviceId and the copy of the address queue
        // taken at connect time.
        boolean bleOn = BluetoothManager2.getInstance().isBluetoothEnabled();
        if (!bleOn) {
            String logMessage = "no permission to reconnect upgrade device,ble status error...";
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            setUpgradeState(UpgradeState.UPGRADE_FAILURE, 23);
            this.finishUpgrade(CloseReason.CANCEL);
        } else if (UpgradeState.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeState) {
            // reconnect upgrade device.
            this.prepareReconnect();
            // recording reconnect count.
            this.reconnectCount++;
            String logMessage = "reconnect upgrade device[" + macAddress + "] ;count="
                + this.reconnectCount;
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Reconnect_Message, null, true));

            // in enterupgrade mode,the current status has change free status.
            this.currentStatus = ConnectStatus.FREE;
            super.startConnect(deviceId, this.reconnectQueue, this.connectCallback, ConnectStatus.UPGRADING);
        } else if (UpgradeState.CONNECT_DEVICE == this.upgradeState) {
            this.prepareReconnect();
            this.reconnectCount++;
            String logMessage = "reconnect upgrade device[" + macAddress + "] ;count="
                + this.reconnectCount;
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Reconnect_Message, null, true));
            // in enterupgrade mode,the current status has change free status.
            this.currentStatus = ConnectStatus.FREE;

            super.startConnect(deviceId, this.reconnectQueue, this.connectCallback, ConnectStatus.ENTER_UPGRADE_MODE);
        } else {
            String logMessage = "failed to reconnect upgrade device,status error=" + this.upgradeState;
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            setUpgradeState(UpgradeState.UPGRADE_FAILURE, 24);
            this.finishUpgrade(CloseReason.CANCEL);
        }

    }


    @Override
    protected void onNotifyTimeout(BleTask task) {

    }

    @Override
    protected void onConnectTimeout() {
        // With Bluetooth on, the GATT is closed and the timeout is handled as a lost connection,
        // so the reconnect limit in isUpgradeConnected applies. With Bluetooth off, the upgrade
        // fails with code 23.
        this.cancelTimeout();
        boolean bleOn = BluetoothManager2.getInstance().isBluetoothEnabled();
        if (!bleOn) {
            String logMessage = "connect timeout,failed to upgrade device,ble status error...";
            saveLog(formatLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            setUpgradeState(UpgradeState.UPGRADE_FAILURE, 23);
            this.finishUpgrade(CloseReason.CANCEL);
        } else {
            this.closeGatt();
            this.onConnectionLost();
        }
    }

    @Override
    public void onConnectionEvent(ConnectionEvent event) {

    }

    @Override
    protected boolean checkResponse(UUID serviceUUID, int serviceType, byte[] packet) {
        // returns true when the packet should be ignored.
        boolean ignore = false;
        // Returns true when the packet should be ignored. A packet counts only if it comes from
        // the upgrade packet characteristic with serviceType 1, or from the upgrade control
        // characteristic with first byte 0x11. A null or empty packet reads as command type 0, so
        // it is ignored on the control characteristic.
        if (serviceUUID == null) {
            ignore = true;
        } else {
            int commandType = 0;
            if (packet != null && packet.length >= 1) {
                commandType = ByteUtils.toUnsignedInt(packet[0]);
            }
            if ((BleUuids.UPGRADE_PACKET_UUID.equals(serviceUUID) && 1 == serviceType) ||
                (BleUuids.UPGRADE_CONTROL_UUID.equals(serviceUUID) && 0x11 == commandType)) {
                // notify response packet is valid.
                ignore = false;
            } else {
                // notify ignore this packet.
                ignore = true;
            }
        }

        return ignore;
    }

    @Override
    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * set image type and model info to upgrade.
     *
     * @param imageType  image Type
     * @param mvProduct  product model
     */
    public void setImageInfo(int imageType, String mvProduct) {
        this.imageType = imageType;
        this.modelName = mvProduct;
    }

    @SuppressLint("NewApi")
    @Override
    public void release() {
        super.release();
        // fileParser is set to null after it is released, so a second release skips it.
        if (this.fileParser != null) {
            fileParser.release();
            this.fileParser = null;
        }
    }

    @Override
    public void connectDevice(BluetoothDevice device, Queue macList, boolean keepReconnect, ConnectStatus connectStatus) {
        // A second connect is refused unless currentStatus is FREE. onConnectionLost and
        // reconnectDevice restore FREE.
        if (ConnectStatus.FREE != this.currentStatus) {
            String logMessage = "no permission to connect device again,status error >>" + connectStatus
                + "; currentStatus:" + this.currentStatus;
            saveLog(createLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            return;
        }

        // The file must exist and be a regular file. Otherwise the upgrade fails with code 2, the
        // same code used when parsing fails.
        if (this.firmwareFile == null || !this.firmwareFile.exists() || !this.firmwareFile.isFile()) {
            String logMessage = "failed to upgrade device,file error...";
            saveLog(createLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
            this.finishUpgrade(CloseReason.CANCEL);
            return;
        }

        // The address queue is copied so that reconnectDevice has its own queue.
        this.reconnectQueue = new LinkedList(macList);

        // parse hex file asynchronously.
        this.frameList = null;
        // frameList was nulled just before parsing starts, so handleResponse waits for this parse
        // result and not for frames left from an earlier run.
        fileParser.parse(this.firmwareFile, deviceId);

        // change device connection status as upgrade.
        this.currentStatus = connectStatus;
        // upgradeState is assigned directly before setUpgradeState is called. This overrides a
        // sticky UPGRADE_FAILURE from an earlier run, and the listener is then told the chosen
        // state: CONNECT_DEVICE when entering upgrade mode, otherwise CONNECT_UPGRADE_MODE_DEVICE.
        this.upgradeState = UpgradeState.CONNECT_UPGRADE_MODE_DEVICE;
        if (ConnectStatus.ENTER_UPGRADE_MODE == connectStatus) {
            this.upgradeState = UpgradeState.CONNECT_DEVICE;
        }
        setUpgradeState(upgradeState, 0);

        // get mac address of device.
        this.macAddress = device.getAddress();
        // gatt data listener.
        this.gattOperator = new DataCommandParser(deviceId, this.gattEventListener);

        super.startConnect(this.macAddress, macList, connectCallback, connectStatus);
    }

    @Override
    public void connect(String macAddress, Queue macList, ConnectStatus connectStatus) {
        // Follows the same sequence as connectDevice, but takes the address as a string instead of
        // a device.
        if (ConnectStatus.FREE != this.currentStatus) {
            String logMessage = "no permission to connect again,status error >>" + connectStatus
                + "; currentStatus:" + this.currentStatus;
            saveLog(createLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            return;
        }

        if (this.firmwareFile == null || !this.firmwareFile.exists() || !this.firmwareFile.isFile()) {
            String logMessage = "failed to upgrade device,file error...";
            saveLog(createLog(deviceId, logMessage, LogMessageType.Upgrade_Message, null, true));
            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
            this.finishUpgrade(CloseReason.CANCEL);
            return;
        }

        // clone a new queue.
        this.reconnectQueue = new LinkedList(macList);

        // parse hex file asynchronously.
        this.frameList = null;
        fileParser.parse(this.firmwareFile, deviceId);

        // change device connection status as upgrade.
        this.currentStatus = connectStatus;
        this.upgradeState = UpgradeState.CONNECT_UPGRADE_MODE_DEVICE;
        if (ConnectStatus.ENTER_UPGRADE_MODE == connectStatus) {
            this.upgradeState = UpgradeState.CONNECT_DEVICE;
        }
        setUpgradeState(upgradeState, 0);

        // set mac address of device.
        this.macAddress = macAddress;
        // gatt data listener.
        this.gattOperator = new DataCommandParser(deviceId, this.gattEventListener);

        super.startConnect(macAddress, macList, connectCallback, connectStatus);
    }

    @Override
    protected void handleMessage(Message message) {
        // Only messages with arg1 = 3, as posted by updateProgress, are forwarded; arg2 carries
        // the percentage.
        if (message != null && this.getUpgradeListener() != null && 3 == message.arg1) {
            this.getUpgradeListener().onProgress(this.deviceId, message.arg2);
        }
    }

    @Override
    public int getReconnectCount() {
        return this.reconnectCount;
    }

    @Override
    public UpgradeState getUpgradeState() {
        return this.upgradeState;
    }

}
