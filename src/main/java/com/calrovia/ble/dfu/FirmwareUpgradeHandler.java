/*
 * Runs a firmware upgrade over BLE as a chain of DfuStep stages on top of BaseBleSession. connect
 * or connectDevice checks the file, starts parsing it into frames and opens the link.
 * handleWorkStep then sends what the current step needs, while handleResponse, handleLoginResponse
 * and UpgradeFileParseListener move the chain on as device replies and parsed data arrive. Data
 * frames are taken from the head of frameList, and progress goes through the session handler to
 * the callback in handleMessage. States are reported through setUpgradeState, where
 * UPGRADE_FAILURE is final, and disconnects in the two connect states lead to delayed reconnects
 * that use a saved copy of the pending workflow.
 */
package com.calrovia.ble.dfu;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.BleManager;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.common.file.FileParseCallback;
import com.calrovia.ble.common.file.FileParser;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.protocol.BleCommandCodec;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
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
 * upgrade device handler
 */
@SuppressLint("InlinedApi")
public class FirmwareUpgradeHandler extends BaseBleSession
{
    /**
     * connection manager
     */
    DataCommandParser connectionManager;
    /**
     * hex file parser process
     */
    private FileParser fileParser;
    /**
     * indicate enable state
     */
    boolean indicateEnabled;

    /**
     * upgrade file parse callback
     */
    private FileParseCallback parseCallback = new UpgradeFileParseListener(this);
    /**
     * indicate message callback
     */
    private CipherCallback connectionCallback = new UpgradeConnectionCallback(this);
    /**
     * ble callback
     */
    private ConnectCallback bleCallback = new UpgradeStateCallback(this);
    /**
     * upgrade state
     */
    private UpgradeState upgradeState;
    /**
     * protocol type
     */
    ProtocolType protocolType;
    /**
     * firmware image size
     */
    int imageSize;
    /**
     * upgrade file data frame count
     */
    int frameCount;
    /**
     * upgrade file data frames
     */
    List frameList;
    /**
     * login packet received
     */
    boolean loginReceived;
    /**
     * upgrade file
     */
    private File firmwareFile;
    /**
     * hardware version
     */
    private int hardwareVersion;
    /**
     * model number
     */
    private String modelNumber;
    /**
     * go on with the next step once the last data frame is written
     */
    boolean initPending;
    /**
     * allows writing to go on after every sixth data frame
     */
    boolean frameRetryPending;
    /**
     * frames sent
     */
    int framesSent;
    /**
     * upgrade started flag
     */
    boolean upgradeStarted;
    /**
     * the last progress reported (percent)
     */
    private int progress;
    /**
     * the workflow kept for reconnecting
     */
    private Queue pendingQueue;

    public FirmwareUpgradeHandler(Context context, String logTag, Queue pendingQueue, File file)
    {
        super(logTag);
        super.init(context, logTag, pendingQueue);
        this.upgradeState = UpgradeState.UNKNOWN;
        this.reconnectCount = 0;
        this.lastCommand = null;
        this.lastResponse = null;
        this.firmwareFile = file;
        // fileParser is created only here and is nulled in release, so connecting again after
        // release would fail at fileParser.parse.
        this.fileParser = new FileParser(parseCallback);
    }

    /**
     * check is reconnect or not
     *
     * @return true/false
     */
    private boolean isReconnectAllowed()
    {
        // Passes only while Bluetooth is available, the state is one of the two connect states and
        // reconnectCount is 0 to 4. reconnectDevice adds one per attempt, so starting from zero,
        // five reconnects can be scheduled before this turns false, unless stopWithReason resets
        // the count.
        if (BluetoothManager2.getInstance().isBluetoothAvailable() && (UpgradeState.CONNECT_DEVICE == this.upgradeState || UpgradeState.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeState) && this.reconnectCount <= 4)
        {
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * handle disconnect state
     */
    final void handleDisconnect()
    {
        // Any reconnect already waiting is cancelled first, so repeated disconnect events leave at
        // most one pending attempt, which runs after 5000 ms.
        this.handler.removeCallbacks(reconnectTask);
        if (isReconnectAllowed())
        {
            this.handler.postDelayed(reconnectTask, 5000L);
        } else
        {
            String path = getOperatingPath();
            this.logMessage(buildMessage(logTag, path, LogMessageType.Abnormal_Disconnect, null, true));

            // A disconnect after the upgrade-mode command or after activation is treated as the
            // normal end of that phase. Any other state is reported as failure code 24, or as 23
            // with a release when Bluetooth is off.
            if (UpgradeState.ENTER_UPGRADE_MODE != this.upgradeState && UpgradeState.UPGRADE_SUCCESS != this.upgradeState)
            {
                int errorCode = 24;
                if (!BluetoothManager2.getInstance().isBluetoothAvailable())
                {
                    errorCode = 23;
                    this.release();
                }
                this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, errorCode);
            } else
            {
                //handle upgrade success
                if (UpgradeState.UPGRADE_SUCCESS == this.upgradeState)
                {
                    // handleResponse stores UPGRADE_SUCCESS without a callback, so the success is
                    // reported here, once the link has dropped.
                    this.setUpgradeState(UpgradeState.UPGRADE_SUCCESS, 0);
                }
                // connectStatus goes back to FREE because connect and connectDevice refuse any
                // other status, and the next phase needs one of them.
                this.connectStatus = ConnectStatus.FREE;
                if (getCallback() != null && UpgradeState.ENTER_UPGRADE_MODE == this.upgradeState)
                {
                    getCallback().onUpgradeModeEntered(logTag);
                }
            }
        }
    }

    /**
     * update process
     */
    private void updateProgress(int imageSize, int frameCount, int currentFrames)
    {
        // A message is posted only when the new value is above the last one, so reported progress
        // never moves backwards and equal values are not sent again. The message with arg1 3
        // reaches the callback through handleMessage on the handler's thread.
        int progressValue = DataConverter.calculateProgress(frameCount, currentFrames);
        if (progress != progressValue && progress < progressValue)
        {
            progress = progressValue;
            Message msg = handler.obtainMessage();
            msg.arg1 = 3;
            msg.arg2 = progress;
            handler.sendMessage(msg);
        }
    }

    /**
     * handle the current working step
     */
    void handleWorkStep(DfuStep mDfuStep)
    {
        // A null step ends the upgrade with failure code -1 followed by a cancel.
        if (mDfuStep == null)
        {
            this.logMessage(buildMessage(logTag, "failed to handle working flow,program exception....", LogMessageType.Upgrade_Message, null, false));

            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, -1);
            this.stopWithReason(CloseReason.CANCEL);
        } else
        {
            switch (mDfuStep)
            {
                case SET_INDICATE_FOR_CHARACTERISTICS:
                    // Both flags are cleared for the new connection, because handleLoginResponse
                    // advances only when indicateEnabled is true and the login packet has been
                    // seen on this link.
                    loginReceived = false;
                    indicateEnabled = false;
                    // When reconnecting to a device that is already in upgrade mode over the
                    // UPGRADE protocol, a null list is passed. Otherwise the list holds the single
                    // entry that handleLoginResponse also queues for a non-login packet.
                    if (UpgradeState.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeState && ProtocolType.UPGRADE == protocolType)
                    {
                        List indicateList = null;
                        setIndicateCharacteristics(indicateList, this.connectionManager.getResponseType());
                    } else
                    {
                        List indicateList = new ArrayList();
                        indicateList.add("FEC8");
                        setIndicateCharacteristics(indicateList, this.connectionManager.getResponseType());
                    }
                    break;
                case WRITE_UPGRADE_MODE_TO_DEVICE:
                    // The state is set to ENTER_UPGRADE_MODE before flushing, so that
                    // handleDisconnect treats a later disconnect as the end of this phase. The
                    // flush sends the frames that handleLoginResponse queued.
                    this.setUpgradeState(UpgradeState.ENTER_UPGRADE_MODE, 0);
                    loginReceived = false;
                    flushWrites();
                    break;
                case WRITE_START_DFU_COMMAND:
                    // Sends 0x01 followed by the hardware version. The cast keeps only the low 8
                    // bits, so version 258 is sent as 0x02.
                    byte[] commands = new byte[2];
                    commands[0] = 0x01;
                    commands[1] = (byte) hardwareVersion;
                    writeCommand(commands, BleUuids.DFU_CONTROL_POINT_UUID, 2);
                    break;
                case WRITE_IMAGE_SIZE_COMMAND:
                    DeviceLogger.log(this, "upgrade Process >> write image size and check model to device.....", 3);
                    // modelNumber comes from setDeviceInfo and must encode to at least four bytes,
                    // or the copy into bytes 4 to 7 throws. getBytes uses the platform default
                    // charset.
                    byte[] modelBytes = modelNumber.getBytes();
                    commands = new byte[8];
                    System.arraycopy(modelBytes, 0, commands, 4, 4);
                    // Bytes 0 to 3 take imageSize little-endian; the order is set before
                    // asIntBuffer, so the view uses it. For example, imageSize 70000 (0x00011170)
                    // becomes 70 11 01 00, followed by the four model bytes.
                    ByteBuffer buffer = ByteBuffer.allocate(4);
                    buffer.order(ByteOrder.LITTLE_ENDIAN);
                    buffer.asIntBuffer().put(imageSize);
                    System.arraycopy(buffer.array(), 0, commands, 0, 4);
                    writeCommand(commands, BleUuids.DFU_PACKET_UUID, 2);
                    break;
                case WRITE_INIT_DFU_COMMAND:
                    DeviceLogger.log(this, "write init data to device.....", 3);
                    // Builds the three bytes 0x08 0x06 0x00. The value 6 is written little-endian
                    // into a 4-byte buffer and only its low two bytes are copied.
                    commands = new byte[3];
                    commands[0] = 0x08;
                    ByteBuffer modelBuffer = ByteBuffer.allocate(4);
                    modelBuffer.order(ByteOrder.LITTLE_ENDIAN);
                    modelBuffer.asIntBuffer().put(6);
                    System.arraycopy(modelBuffer.array(), 0, commands, 1, 2);
                    writeCommand(commands, BleUuids.DFU_CONTROL_POINT_UUID, 2);
                    break;
                case WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND:
                    // The single-byte opcodes 0x03, 0x04 and 0x05 go to the control point with
                    // write type 2, the default write. Only data frames use write type 1.
                    writeCommand(new byte[]{0x03}, BleUuids.DFU_CONTROL_POINT_UUID, 2);
                    break;
                case WRITE_VALIDATE_FIRMWARE_COMMAND:
                    writeCommand(new byte[]{0x04}, BleUuids.DFU_CONTROL_POINT_UUID, 2);
                    break;
                case WRITE_ACTIVATE_AND_RESET_COMMAND:
                    writeCommand(new byte[]{0x05}, BleUuids.DFU_CONTROL_POINT_UUID, 2);
                    break;
                case WRITE_FILE_DATA_TO_DEVICE:
                    DeviceLogger.beginTiming();
                    // frameRetryPending is cleared before each frame. After every sixth frame,
                    // handleResponse therefore continues only if the flag has been set true again
                    // in the meantime.
                    frameRetryPending = false;
                    // Frames already sent equal the parsed total minus those left. With frameCount
                    // 100 and 40 left, progress is computed for 60, and then the head frame is
                    // removed and written without response.
                    int currentFrames = frameCount - frameList.size();
                    DeviceLogger.log(this, "hex file frame count:" + frameCount + "; current frame number:" + currentFrames, 3);
                    updateProgress(imageSize, frameCount, currentFrames);
                    writeCommand((byte[]) frameList.remove(0), BleUuids.DFU_PACKET_UUID, 1);
                    break;
                case WAITING_TO_RECEIVE_DATA:
                    DeviceLogger.log(this, "waiting to receive the measure data ...", 2);
                    break;

                default:
                    // Any step not handled above cancels the upgrade.
                    this.stopWithReason(CloseReason.CANCEL);
                    break;

            }
        }
    }

    /**
     * upgrade state
     *
     * @param updateState
     * @param errorCode   2:parse file failure <br>
     *                    23:Bluetooth is turned off <br>
     *                    24:BLE device disconnect <br>
     *                    26:User cancels upgrade <br>
     */
    void setUpgradeState(UpgradeState updateState, int errorCode)
    {
        // UPGRADE_FAILURE is final: once it is set, later calls neither change the state nor fire
        // the callback, so the first error code is the one reported.
        if (UpgradeState.UPGRADE_FAILURE != this.upgradeState)
        {
            this.upgradeState = updateState;
            if (getCallback() != null)
            {
                getCallback().onUpgradeStateChanged(this, logTag, updateState, errorCode);
            }
        }
    }

    /**
     * write upgrade commands to device
     *
     * @param characterices 命令字符串
     * @param type          指令类型
     */
    void enqueueCommands(List characterices, PacketResponseType type)
    {
        // A null or empty list adds nothing.
        if (characterices != null && characterices.size() > 0)
        {
            UUID writeUuid = BleUuids.DEVICE_SERVICE_UUID;
            UUID notifyUuid = BleUuids.DEVICE_WRITE_CHARACTERISTIC_UUID;
            for (int i = 0; i < characterices.size(); i++)
            {
                // Each element is written as its string form with square brackets removed, so an
                // element that prints as [A1, B2] becomes A1, B2. Every element uses the device
                // service and the device write characteristic.
                String command = characterices.get(i).toString();
                command = command.replace("[", "").replace("]", "");
                this.addWriteCommand(command, writeUuid, notifyUuid, 2, CommandType2.PACKET_RESPONSE_COMMAND, type);
            }
        }
    }

    /**
     * receive response from device
     */
    void handleResponse(byte[] val, UUID notifyUuid)
    {
        // The reply is matched to the step that was last sent. Replies to steps not listed here,
        // such as the image-size or validate step, cause no action.
        if (this.dfuStep == DfuStep.WRITE_START_DFU_COMMAND)
        {
            // After the start reply, the next step must be the image size. It is sent now only if
            // parsing has already filled frameList and imageSize; otherwise
            // UpgradeFileParseListener sends it when parsing finishes.
            this.dfuStep = this.nextStep();
            if (this.dfuStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND)
            {
                if (frameList != null && frameList.size() > 0 && imageSize > 0)
                {
                    this.handleWorkStep(dfuStep);
                } else
                {
                    DeviceLogger.log(this, "Waiting for hex file processor.....,", 3);
                }
            } else
            {
                this.stopWithReason(CloseReason.CANCEL);
            }
        } else if (this.dfuStep == DfuStep.WRITE_INIT_DFU_COMMAND)
        {
            // The init reply clears initPending and starts the following step at once.
            this.initPending = false;
            DfuStep nextStep = this.nextStep();
            this.handleWorkStep(nextStep);
        } else if (this.dfuStep == DfuStep.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND)
        {
            // The receive-image reply sets the state to UPGRADING before the first data frame goes
            // out.
            this.setUpgradeState(UpgradeState.UPGRADING, 0);
            DfuStep nextStep = this.nextStep();
            this.handleWorkStep(nextStep);
        } else if (this.dfuStep == DfuStep.WRITE_FILE_DATA_TO_DEVICE)
        {
            if (frameList.size() > 0)
            {
                // Each response in this step raises framesSent. At 6, 12, 18 and so on, the stream
                // pauses unless frameRetryPending is set; at every other count, the next frame is
                // sent at once.
                framesSent++;
                if (framesSent > 0 && framesSent % 6 == 0)
                {
                    if (frameRetryPending)
                    {
                        this.handleWorkStep(dfuStep);
                    }
                } else
                {
                    this.handleWorkStep(dfuStep);
                }
            } else
            {
                // Once frameList is empty, timing ends and dfuStep moves on. The new step is
                // started here only while initPending is true.
                DeviceLogger.endTiming();
                this.dfuStep = this.nextStep();
                if (initPending)
                {
                    this.handleWorkStep(dfuStep);
                }
            }
        } else if (this.dfuStep == DfuStep.WRITE_ACTIVATE_AND_RESET_COMMAND)
        {
            // A reply whose first byte is not 5 makes the activate command be sent again, once for
            // each such reply. A null reply counts as accepted.
            if (val != null && 5 != val[0])
            {
                this.logMessage(createMessage(logTag, "resend activate and reset command...", LogMessageType.Program_Exception, null, true));
                this.handleWorkStep(dfuStep);
            } else
            {
                this.dfuStep = this.nextStep();
                // Success is stored without a callback; handleDisconnect reports it when the link
                // closes.
                this.upgradeState = UpgradeState.UPGRADE_SUCCESS;
            }
        }
    }

    /**
     * write the commands
     *
     * @param writeType 1: write without response, otherwise write with response
     */
    @SuppressLint("InlinedApi")
    private synchronized void writeCommand(byte[] command, UUID characteristicUUID, int writeType)
    {
        // Write type 1 maps to write without response, and any other value maps to the default
        // write with response.
        int type = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;
        if (1 != writeType)
        {
            type = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
        }
        UUID writeUuid = null;
        UUID notifyUuid = null;
        // For A5 and the two WECHAT protocol types, the device service and device write
        // characteristic are used and characteristicUUID is ignored. For UPGRADE, the DFU service
        // is used with the given characteristic. Any other protocol passes null for both.
        if (this.protocolType == ProtocolType.A5 || this.protocolType == ProtocolType.WECHAT_PEDOMETER || this.protocolType == ProtocolType.WECHAT_CALL_PEDOMETER)
        {
            writeUuid = BleUuids.DEVICE_SERVICE_UUID;
            notifyUuid = BleUuids.DEVICE_WRITE_CHARACTERISTIC_UUID;
        } else if (this.protocolType == ProtocolType.UPGRADE)
        {
            writeUuid = BleUuids.DFU_SERVICE_UUID;
            notifyUuid = characteristicUUID;
        }
        // The command is queued and the queue is flushed at once. Because the method is
        // synchronized, two calls of it cannot interleave their add and flush.
        addWriteData(command, writeUuid, notifyUuid, type, CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
        flushWrites();
    }

    /**
     * stop the upgrade
     */
    @SuppressLint("NewApi")
    void stopWithReason(CloseReason reason)
    {
        // Stops the running operation, drops pending work and resets reconnectCount, so a later
        // handleDisconnect can reconnect again from zero. The link is closed for every reason
        // except REQUEST, which stop uses after disconnecting by itself.
        super.stopOperation();
        super.clearPending();
        this.reconnectCount = 0;
        //Disconnect from the device
        if (CloseReason.REQUEST != reason)
        {
            this.close(reason);
        }
    }

    /**
     * handle login response
     */
    void handleLoginResponse(String _val)
    {
        List commandList;
        // Spaces are removed and the text is read as hex digits; it needs at least 16 characters,
        // or substring throws. Characters 8 to 11 give the packet id, so 2711 there reads as
        // 10001, and characters 12 to 15 are passed on as the content.
        String hexString = _val.replace(" ", "");
        //get the command type
        int ptlId = Integer.valueOf(hexString.substring(8, 12), 16);
        String ptlContent = hexString.substring(12, 16);
        new ArrayList<String>();
        //login packet check
        if (10001 == ptlId)
        {
            //type check
            commandList = BleCommandCodec.buildUpdateModeFrames(ptlContent);
            // If the content yields no frames, the upgrade is cancelled.
            if (commandList == null || commandList.size() == 0)
            {
                this.stopWithReason(CloseReason.CANCEL);
            } else
            {
                //process login response
                enqueueCommands(commandList, PacketResponseType.UNKNOWN);
                // The frames are only queued here. They are sent later, when
                // WRITE_UPGRADE_MODE_TO_DEVICE flushes the queue.
                loginReceived = true;
                //is indicate enabled;
                if (indicateEnabled && dfuStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS)
                {
                    this.dfuStep = this.nextStep();
                    if (this.dfuStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE)
                    {
                        this.handleWorkStep(this.dfuStep);
                    } else
                    {
                        String errorMessage = "failed to write upgrade command,program exception...." + getOperatingPath();
                        this.logMessage(buildMessage(logTag, errorMessage, LogMessageType.Upgrade_Message, null, false));
                        this.stopWithReason(CloseReason.CANCEL);
                    }
                } else
                {
                    this.logMessage(buildMessage(logTag, "repeat receive the login packet.....", LogMessageType.Upgrade_Message, null, false));
                }
            }
        } else
        {
            // Any other packet id queues the same one-entry list used by
            // SET_INDICATE_FOR_CHARACTERISTICS as a write command, and does not advance the step.
            String message = "not login packet,close characteristic.....";
            this.logMessage(buildMessage(logTag, message, LogMessageType.Upgrade_Message, null, true));
            List indicateList = new ArrayList();
            indicateList.add("FEC8");
            this.enqueueCommands(indicateList, this.connectionManager.getResponseType());
        }
    }

    @Override
    protected String getCommandPath()
    {
        // A path is returned only for the control and command steps, with the operating/ prefix
        // and /command suffix cut, so operating/abc/command becomes abc. The data and waiting
        // steps return null.
        if (dfuStep == DfuStep.WRITE_START_DFU_COMMAND || dfuStep == DfuStep.WRITE_IMAGE_SIZE_COMMAND || dfuStep == DfuStep.WRITE_INIT_DFU_COMMAND || dfuStep == DfuStep.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND || dfuStep == DfuStep.WRITE_VALIDATE_FIRMWARE_COMMAND || dfuStep == DfuStep.WRITE_ACTIVATE_AND_RESET_COMMAND)
        {
            String path = getOperatingPath();
            path = path.replace("operating/", "").replace("/command", "");
            return path;
        } else
        {
            return null;
        }
    }

    @Override
    public String getLogTag()
    {
        return logTag;
    }

    @Override
    public void onConnectionEvent(ConnectionEvent event)
    {
    }

    @Override
    public void release()
    {
        // The parser is released and nulled after the base release. The null check lets release
        // run twice, since both stop and handleDisconnect can call it.
        super.release();
        if (fileParser != null)
        {
            fileParser.release();
            fileParser = null;
        }
    }

    @Override
    public void stop()
    {
        // A stop before success is reported as a failure: code 23 when the stored Bluetooth state
        // is off or turning off, and 26 for a user cancel otherwise. If a failure is already set,
        // setUpgradeState ignores this, but the log is still written.
        if (UpgradeState.UPGRADE_SUCCESS != this.upgradeState)
        {
            String message;
            int lastStatus = BleManager.bluetoothState;
            if (lastStatus == BluetoothAdapter.STATE_OFF || lastStatus == BluetoothAdapter.STATE_TURNING_OFF)
            {
                //用户取消升级 蓝牙关闭
                message = "cancel device upgrade process by bluetooth off...";
                this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 23);
            } else
            {
                //用户取消升级
                message = "cancel device upgrade process by user...";
                this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 26);
            }
            this.logMessage(buildMessage(logTag, message, LogMessageType.Upgrade_Message, null, true));
        }
        // Release and disconnect come first, so stopWithReason is called with REQUEST and does not
        // call close again.
        this.release();
        super.disconnect();
        this.stopWithReason(CloseReason.REQUEST);
    }

    @Override
    protected void reconnectDevice()
    {
        // With Bluetooth off, the upgrade fails with code 23 instead of reconnecting.
        if (!BluetoothManager2.getInstance().isBluetoothAvailable())
        {
            String message = "no permission to reconnect upgrade device,ble status error...";
            this.logMessage(buildMessage(logTag, message, LogMessageType.Upgrade_Message, null, true));
            //system error
            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 23);
            this.stopWithReason(CloseReason.CANCEL);
        } else if (UpgradeState.CONNECT_UPGRADE_MODE_DEVICE == this.upgradeState)
        {
            // Both reconnect branches count the attempt, reset connectStatus to FREE and reconnect
            // with the saved copy of the workflow. A device already in upgrade mode uses
            // UPGRADING, and the first device uses ENTER_UPGRADE_MODE.
            this.prepareReconnect();
            this.reconnectCount++;
            String message = "reconnect upgrade device[" + this.deviceAddress + "]; count=" + this.reconnectCount;
            this.logMessage(buildMessage(logTag, message, LogMessageType.Reconnect_Message, null, true));

            this.connectStatus = ConnectStatus.FREE;
            this.startConnect(this.deviceAddress, pendingQueue, bleCallback, ConnectStatus.UPGRADING);
        } else if (UpgradeState.CONNECT_DEVICE == this.upgradeState)
        {
            this.prepareReconnect();
            this.reconnectCount++;
            String message = "reconnect upgrade device[" + this.deviceAddress + "]; count=" + this.reconnectCount;
            this.logMessage(buildMessage(logTag, message, LogMessageType.Reconnect_Message, null, true));

            this.connectStatus = ConnectStatus.FREE;
            this.startConnect(this.deviceAddress, pendingQueue, bleCallback, ConnectStatus.ENTER_UPGRADE_MODE);
        } else
        {
            // Any other state cannot be reconnected and fails with code 24.
            String message = "failed to reconnect upgrade device,status error=" + this.upgradeState;
            this.logMessage(buildMessage(logTag, String.valueOf(message), LogMessageType.Upgrade_Message, null, true));
            //system error
            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 24);
            this.stopWithReason(CloseReason.CANCEL);
        }
    }

    @Override
    protected void onConnectTimeout()
    {
        // Pending work is dropped first. With Bluetooth on, the timeout is handled like a
        // disconnect, so a reconnect may follow.
        this.clearPending();
        if (!BluetoothManager2.getInstance().isBluetoothAvailable())
        {
            String message = "connect timeout,failed to upgrade device,ble status error...";
            this.logMessage(buildMessage(logTag, message, LogMessageType.Upgrade_Message, null, true));
            //system error
            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 23);
            this.stopWithReason(CloseReason.CANCEL);
        } else
        {
            this.stopConnecting();
            this.handleDisconnect();
        }
    }

    @Override
    public void connectDevice(BluetoothDevice device, Queue pendingQueue, boolean enqueue, ConnectStatus mConnectStatus)
    {
        // Only a FREE session may connect; a busy one only writes a log.
        if (ConnectStatus.FREE != this.connectStatus)
        {
            String message = "no permission to connect device again,status error >>" + mConnectStatus + "; currentStatus:" + this.connectStatus;
            this.logMessage(createMessage(logTag, message, LogMessageType.Upgrade_Message, null, true));
        } else
        {
            // A missing file, or a path that is not a regular file, fails with code 2 before any
            // connection is tried.
            if (this.firmwareFile == null || !firmwareFile.exists() || !firmwareFile.isFile())
            {
                this.logMessage(createMessage(logTag, "failed to upgrade device,file error...", LogMessageType.Upgrade_Message, null, true));
                this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
                this.stopWithReason(CloseReason.CANCEL);
                return;
            }
            // A copy of the workflow is kept for reconnectDevice. frameList is cleared so that the
            // image-size step waits for this parse.
            this.pendingQueue = new LinkedList(pendingQueue);
            this.frameList = null;
            // Parsing starts before the connection. Its result may arrive before or after the
            // start-DFU reply, and both orders lead to the image-size step.
            this.fileParser.parse(this.firmwareFile, logTag);
            this.connectStatus = mConnectStatus;
            // A status of ENTER_UPGRADE_MODE maps to CONNECT_DEVICE and any other status to
            // CONNECT_UPGRADE_MODE_DEVICE. Assigning the field first also clears an earlier
            // UPGRADE_FAILURE, so the setUpgradeState call that follows always reports.
            this.upgradeState = UpgradeState.CONNECT_UPGRADE_MODE_DEVICE;
            if (ConnectStatus.ENTER_UPGRADE_MODE == mConnectStatus)
            {
                this.upgradeState = UpgradeState.CONNECT_DEVICE;
            }
            this.setUpgradeState(this.upgradeState, 0);
            this.deviceAddress = device.getAddress();
            // A new parser with the shared callback is built for each connection, before
            // startConnect.
            this.connectionManager = new DataCommandParser(logTag, connectionCallback);
            super.startConnect(device.getAddress(), pendingQueue, bleCallback, mConnectStatus);
        }
    }

    @Override
    public void connect(String deviceAddress, Queue pendingQueue, ConnectStatus mConnectStatus)
    {
        if (ConnectStatus.FREE != this.connectStatus)
        {
            String message = "no permission to connect again,status error >>" + mConnectStatus + "; currentStatus:" + this.connectStatus;
            this.logMessage(createMessage(logTag, message, LogMessageType.Upgrade_Message, null, true));
        } else if (this.firmwareFile == null || !firmwareFile.exists() || !firmwareFile.isFile())
        {
            this.logMessage(createMessage(logTag, "failed to upgrade device,file error...", LogMessageType.Upgrade_Message, null, true));
            this.setUpgradeState(UpgradeState.UPGRADE_FAILURE, 2);
            this.stopWithReason(CloseReason.CANCEL);
        } else
        {
            // Follows the same steps as connectDevice, but takes the address directly.
            this.pendingQueue = new LinkedList(pendingQueue);
            this.frameList = null;
            this.fileParser.parse(this.firmwareFile, logTag);
            this.connectStatus = mConnectStatus;
            this.upgradeState = UpgradeState.CONNECT_UPGRADE_MODE_DEVICE;
            if (ConnectStatus.ENTER_UPGRADE_MODE == mConnectStatus)
            {
                this.upgradeState = UpgradeState.CONNECT_DEVICE;
            }
            this.setUpgradeState(this.upgradeState, 0);
            this.deviceAddress = deviceAddress;
            this.connectionManager = new DataCommandParser(logTag, connectionCallback);
            super.startConnect(deviceAddress, pendingQueue, bleCallback, mConnectStatus);
        }
    }

    /**
     * Write, read and notify timeouts cause no action in this class.
     */
    @Override
    protected void onWriteTimeout(BleTask task)
    {
    }

    @Override
    protected void onReadTimeout(BleTask task)
    {
    }

    @Override
    protected void onNotifyTimeout(BleTask task)
    {
    }

    /**
     * handle the handler
     */
    @Override
    protected void handleMessage(Message msg)
    {
        // progress input message
        if (msg != null && callback != null && 3 == msg.arg1)
        {
            // Only messages with arg1 3, which updateProgress posts, are handled; arg2 carries the
            // percent.
            callback.onProgressChanged(this.logTag, msg.arg2);
        }
    }

    /**
     * check response
     */
    @Override
    protected boolean checkResponse(UUID notifyUuid, int state, byte[] value)
    {
        // A null characteristic returns true. The first byte is read unsigned, or 0 when value is
        // empty. A DFU packet notice with state 1, or a control-point value starting with 0x11
        // (17), returns false, and everything else returns true.
        if (notifyUuid == null)
        {
            return true;
        }
        //recalling data subfield
        int tmpSum = 0;
        if (value != null && value.length >= 1)
        {
            tmpSum = ByteUtils.toUnsignedInt(value[0]);
        }
        if (BleUuids.DFU_PACKET_UUID.equals(notifyUuid) && 1 == state)
        {
            return false;
        } else if (BleUuids.DFU_CONTROL_POINT_UUID.equals(notifyUuid) && 17 == tmpSum)
        {
            return false;
        } else
        {
            return true;
        }
    }

    @Override
    public int getReconnectCount()
    {
        return this.reconnectCount;
    }

    @Override
    public UpgradeState getUpgradeState()
    {
        return upgradeState;
    }

    /**
     * hardware version, model number
     */
    public void setDeviceInfo(int hardwareVersion, String modelNumber)
    {
        // Must be called before the start-DFU and image-size steps, which read these values.
        this.hardwareVersion = hardwareVersion;
        this.modelNumber = modelNumber;
    }
}
