package com.calrovia.ble.core;

import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.UpdateInfo;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.CommandType;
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
 * Every callback is an empty default, so a subclass overrides only the events it cares about and
 * ignores the rest.
 */
public abstract class DeviceCallback {

    public void onStart() {
    }

    public void onCommand(BaseMessageCodes baseMessageCodes, SessionState sessionState) {
    }

    /**
     * Reports one protocol packet. progress and upgradeState come with it, so the same hook can
     * also report upgrade steps.
     */
    public void onPacketReceived(final BleCommand message, final String mac, UpgradeState upgradeState, int progress) {

    }
    public void onConnectionChanged(final BleCommand protocol, final boolean connected) {


    }
    public void onDeviceConnected(final LsDeviceInfo device) {
    }

    /**
     * gattStatus is passed through as the raw integer status, not mapped to an enum.
     */
    public void onDeviceStatus(final LsDeviceInfo device, final int gattStatus) {
    }

    public void onDeviceProtocol(final LsDeviceInfo device, final BleCommand message) {

    }
    public void onDataSynced(final LsDeviceInfo device, final ConfigResult result, final int responseCode) {

    }
    public void onDeviceData(final LsDeviceInfo device, final DeviceMeasure data, final CommandType2 type) {


    }

    /**
     * data is untyped. The receiver must check its runtime type before casting.
     */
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

    public void onReportData(final String mac, final CommandType commandCode) {
    }

    public void onCommandResult(final String mac, final CommandType2 commandType2) {
    }

    /**
     * Reports progress for a running command on the device with this mac.
     */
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

    /**
     * data is untyped. info tells the receiver how to read it.
     */
    public void onObjectData(final String mac, final Object data, final ConfigInfo info) {
    }

    /**
     * The raw List carries no element type. Callers must agree on what it holds.
     */
    public void onListData(final String mac, final List dataList) {
    }

    /**
     * characteristicUuidString is passed alongside the UUID objects, so receivers can use either
     * form.
     */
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
}
