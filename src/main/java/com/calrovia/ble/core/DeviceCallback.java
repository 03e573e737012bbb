/*
 * Defines a listener base class whose hooks do nothing until a subclass overrides the ones it
 * needs, so callers can invoke any hook without checks. The hooks proper come first. The one-line
 * methods after onPushResult keep no state: each renames a call, reshapes its arguments and
 * forwards it to one of those hooks. onPushResult sits between the two groups and passes only a
 * zero result code on to onCommandResult. Overriding a hook therefore also catches the forwarders
 * that reach it, unless those forwarders are overridden too.
 */
package com.calrovia.ble.core;

import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.UpdateInfo;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConfigResult;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.ScanResult;

import java.util.List;
import java.util.UUID;

/**
 * Declares no abstract method, so a subclass may override none, some or all of the hooks.
 */
public abstract class DeviceCallback {

    public void onStart() {
    }

    public void onCommand(BaseMessageCodes baseMessageCodes, SessionState sessionState) {
    }

    public void onPacketReceived(final BleCommand message, final String mac, UpgradeState upgradeState, int progress) {

    }
    public void onConnectionChanged(final BleCommand protocol, final boolean connected) {


    }
    public void onDeviceConnected(final LsDeviceInfo device) {
    }

    public void onDeviceStatus(final LsDeviceInfo device, final int gattStatus) {
    }

    public void onDeviceProtocol(final LsDeviceInfo device, final BleCommand message) {

    }
    public void onDataSynced(final LsDeviceInfo device, final ConfigResult result, final int responseCode) {

    }
    public void onDeviceData(final LsDeviceInfo device, final DeviceMeasure data, final CommandType2 type) {


    }

    public void onDeviceResult(final LsDeviceInfo deviceinfo, final Object data) {


    }

    public void onDeviceCommand(final LsDeviceInfo device, final String mac, final CommandType2 type) {

    }

    public void onDeviceConfig(LsDeviceInfo device, String mac, UserInfo info) {

    }
    public void onCharacteristicChanged(final LsDeviceInfo device, final String characteristicString, final UUID serviceUUID, final UUID characteristicUUID) {

    }

    public void onUserData(final ScanResult recevInfo) {
    }

    public void onDisconnected(final String mac) {
    }

    public void onErrorCode(final String mac, final int errorCode) {
    }

    public void onDeviceDisconnected(final String mac, final LsDeviceInfo device) {

    }

    public void onReportData(final String mac, final CommandType2 commandCode) {
    }

    public void onCommandResult(final String mac, final CommandType2 commandType2) {
    }

    public void onCommandProgress(final String mac, final CommandType2 commandType, final int progress) {
    }

    public void onSettings(String mac, Availability availability) {
    }

    public void onRequestStatus(final String mac, final ConfigInfo configInfo, final int status) {

    }

    public void onProtocolEvent(String mac, ConnectionStatus connected, BleCommand message) {
    }

    public void onUpdateInfo(final String mac, final UpdateInfo updateInfo) {
    }

    public void onObjectData(final String mac, final Object data, final ConfigInfo info) {
    }

    public void onListData(final String mac, final List dataList) {
    }

    public void onRawData(String mac, byte[] rawData, UUID serviceUUID, UUID characteristicUUID, String characteristicUuidString) {
    }

    public void onStop() {
    }

    public void onDeviceRssi(final LsDeviceInfo device, final int rssi) {
    }

    public void onDeviceLost(final String mac) {
    }
    public void onMessage(String messageInfo)
    {

    }

    /** the device answered a pushed command: code 0 is success, anything else an error code */
    public void onPushResult(String mac, CommandType2 command, int code) {
        // A nonzero code stops here, so a subclass that wants failures must override onPushResult
        // itself; for example onPushFailed(mac, cmd, 5) reaches nothing, while code 0 reaches
        // onCommandResult.
        if (code == 0) {
            onCommandResult(mac, command);
        }
    }

    // the hooks above under the names the sessions call them by
    public void onPacketReceived(LsDeviceInfo device, String data, CommandType2 type) { onDeviceCommand(device, data, type); }
    /**
     * Completion is reported as result code 0, the success value onPushResult tests for.
     */
    public void onPushCompleted(String mac, CommandType2 command) { onPushResult(mac, command, 0); }
    /**
     * The failure code passes through unchanged, so a caller passing 0 here is reported as a
     * success.
     */
    public void onPushFailed(String mac, CommandType2 command, int code) { onPushResult(mac, command, code); }
    /**
     * Reports code 0, so a send reaches onCommandResult just as a completed push does.
     */
    public void sendCommand(String mac, CommandType2 command) { onPushResult(mac, command, 0); }
    public void onConnectionStateChanged(String mac, ConnectionStatus status, BleCommand command) { onProtocolEvent(mac, status, command); }
    public void onDeviceConnectionChanged(String mac, ConnectionStatus status, BleCommand command) { onProtocolEvent(mac, status, command); }
    public void onDeviceDisconnected(String mac, ConnectionStatus status, BleCommand command) { onProtocolEvent(mac, status, command); }
    public void onResumeScanning(LsDeviceInfo device, BleCommand command) { onDeviceProtocol(device, command); }
    public void onRescanDevice(LsDeviceInfo device, BleCommand command) { onDeviceProtocol(device, command); }
    public void onReadDeviceInfoDone(LsDeviceInfo device) { onDeviceConnected(device); }
    /**
     * The interrupting command itself becomes the data object onDeviceResult receives.
     */
    public void onProcessingInterrupted(LsDeviceInfo device, BleCommand command) { onDeviceResult(device, command); }
    public void onDeviceDataReceived(LsDeviceInfo device, Object data) { onDeviceResult(device, data); }
    public void onDeviceInfoRecord(LsDeviceInfo device, Object record) { onDeviceResult(device, record); }
    public void onMeasurementRecord(LsDeviceInfo device, Object record) { onDeviceResult(device, record); }
    public void onPushDataReceived(LsDeviceInfo device, DeviceMeasure data, CommandType2 type) { onDeviceData(device, data, type); }
    public void onDataReceived(LsDeviceInfo device, String data, CommandType2 type) { onDeviceCommand(device, data, type); }
    public void onMeasureDataReceived(LsDeviceInfo device, String data, CommandType2 type) { onDeviceCommand(device, data, type); }
    public void onMeasureDataReceived(LsDeviceInfo device, DeviceMeasure data, CommandType2 type) { onDeviceData(device, data, type); }
    /**
     * The rate becomes its decimal string, e.g. 72 arrives as "72" in the characteristicString
     * argument.
     */
    public void onHeartRateData(LsDeviceInfo device, int rate, UUID service, UUID characteristic) { onCharacteristicChanged(device, String.valueOf(rate), service, characteristic); }
    public void onConfigResult(LsDeviceInfo device, ConfigResult result, int code) { onDataSynced(device, result, code); }
    public void onConfigInfoReceived(String mac, String data, ConfigInfo info) { onObjectData(mac, data, info); }
    /**
     * The device is reduced to its MAC address, or null when there is no device, and no ConfigInfo
     * is given.
     */
    public void onPushResponse(LsDeviceInfo device, String response) { onObjectData(device == null ? null : device.getMacAddress(), response, null); }
    /**
     * The characteristic string is built with String.valueOf, so a null UUID arrives as the text
     * "null"; the sequence number is not forwarded.
     */
    public void handlePushResponse(String mac, byte[] data, UUID service, UUID characteristic, int sequence) { onRawData(mac, data, service, characteristic, String.valueOf(characteristic)); }
    public void onAvailabilityChanged(String mac, Availability availability) { onSettings(mac, availability); }
    public void onString(String mac, CommandType2 command) { onReportData(mac, command); }
    public void send(String mac, CommandType2 command) { onReportData(mac, command); }
    /**
     * Without a command, the report is made for CMD_PAIRED_CONFIRM.
     */
    public void send(String mac) { onReportData(mac, CommandType2.CMD_PAIRED_CONFIRM); }
    /**
     * The address is dropped; onMessage gets only the text.
     */
    public void onMessageReceived(String mac, String message) { onMessage(message); }
    public void dispatchMessage(String mac, String message) { onMessage(message); }
    /**
     * The fourth argument lands in the progress parameter of onPacketReceived.
     */
    public void onUpgradeStateChanged(BleCommand command, String mac, UpgradeState state, int code) { onPacketReceived(command, mac, state, code); }
    /**
     * No command is available here, so null is passed with the ENTER_UPGRADE_MODE state and
     * progress 0; onUpgradeModeEntered does the same.
     */
    public void onEnterUpgradeMode(String mac) { onPacketReceived(null, mac, UpgradeState.ENTER_UPGRADE_MODE, 0); }
    public void onUpgradeModeEntered(String mac) { onPacketReceived(null, mac, UpgradeState.ENTER_UPGRADE_MODE, 0); }
    /**
     * Progress reports carry no command type, so onCommandProgress must accept a null type;
     * onProgress forwards the same way.
     */
    public void onProgressChanged(String mac, int progress) { onCommandProgress(mac, null, progress); }
    public void onProgress(String mac, int progress) { onCommandProgress(mac, null, progress); }
}
