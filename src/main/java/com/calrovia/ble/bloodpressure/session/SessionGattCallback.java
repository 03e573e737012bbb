/*
 * Receives GATT events for one BloodPressureSession and turns them into its next workflow steps
 * and device callback calls, reading and writing the owner's fields directly. Read and indication
 * completions, discovered services and time writes each advance the step. Writes to the vendor
 * service are mapped back to a push command. Notifications become device info, hex push responses,
 * or parsed blood pressure results stamped with the stored battery value. Disconnects end in a
 * close, a rescan request or a delayed retry.
 */
package com.calrovia.ble.bloodpressure.session;

import android.util.Log;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.FeaturePacket;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.record.DeviceInfoRecord;
import com.calrovia.ble.bean.record.MeasurementRecord;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.BatteryUuids;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.BloodPressureUuids;
import com.calrovia.ble.command.parser.BloodPressureParser;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.ByteUtils;

import java.util.UUID;

class SessionGattCallback
  extends ConnectCallback
{
  /**
   * Session whose step, status and battery fields this callback reads and changes; set once in the
   * constructor.
   */
  final BloodPressureSession owner;
  
  SessionGattCallback(BloodPressureSession owner)
  {
    this.owner = owner;
  }
  
  @Override
  public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUuid, UUID characteristicUuid)
  {
    // READ_DONE advances the workflow before reporting a connected device for the sync service;
    // ENABLE_DONE records that indications are on and then advances; other operations are ignored.
    if (GattOperation.READ_DONE == operation)
    {
      this.owner.handleWorkingStep(this.owner.getNextWorkingStep());
      if (BleUuids.SYNC_SERVICE_UUID.equals(serviceUuid)) {
        this.owner.getDeviceCallback().onDeviceConnected(this.owner.deviceInfo);
      }
    }
    else if (GattOperation.ENABLE_DONE == operation)
    {
      this.owner.indicateEnabled = true;
      this.owner.handleWorkingStep(this.owner.getNextWorkingStep());
    }
  }
  
  @Override
  public void onServicesDiscovered(ConnectEvent event)
  {
    // Reports the link as connected, then starts the first workflow step.
    this.owner.notifyConnectionState(ConnectionStatus.CONNECTED_SUCCESS);
    this.owner.handleWorkingStep(this.owner.getNextWorkingStep());
  }
  
  @Override
  public void onDeviceReady(String address)
  {
    this.owner.resetSyncState();
  }
  
  @Override
  public void onConnectionStateChanged(String address, ConnectionStatus status)
  {
    this.owner.notifyConnectionState(status);
    // On DISCONNECTED: if shouldReconnectNow holds, the session just closes and frees. If canRetry
    // refuses, it gives up and asks for a rescan. Otherwise, with a step queue present, it drops
    // GATT, logs an abnormal disconnect, marks itself FREE and runs timeoutTask after 5000 ms;
    // with no queue nothing more happens.
    if (ConnectionStatus.DISCONNECTED == status)
    {
      if (this.owner.shouldReconnectNow())
      {
        this.owner.dispatchRequestType(CloseReason.REQUEST);
        this.owner.releaseResources();
      }
      else if (!this.owner.canRetry(3, 2))
      {
        String message = "resume scan device[" + this.owner.deviceId + "] ;lastCacheTime:" + this.owner.getLastCacheTime();
        this.owner.logEvent(this.owner.createCancelEvent(this.owner.deviceId, message, LogMessageType.Cancel_Reconnect, null, true));
        this.owner.dispatchRequestType(CloseReason.REQUEST);
        this.owner.releaseResources();
        this.owner.getDeviceCallback().onRescanDevice(this.owner.deviceInfo, this.owner);
      }
      else if (this.owner.protocolQueue != null)
      {
        this.owner.disconnectGatt();
        LogRecorder.getInstance().record(this.owner.deviceId, LogMessageType.Abnormal_Disconnect, true, this.owner.describeState(), null);
        this.owner.syncStatus = ConnectStatus.FREE;
        this.owner.handler.postDelayed(this.owner.timeoutTask, 5000L);
      }
    }
  }
  
  @Override
  public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data)
  {
    // Sync service reads other than the sync characteristic itself are passed on as raw data.
    if (BleUuids.SYNC_SERVICE_UUID.equals(serviceUuid))
    {
      if (characteristicUuid != null && !characteristicUuid.equals(BleUuids.SYNC_CHARACTERISTIC_UUID)) {
        this.owner.handleNotifyData(serviceUuid, characteristicUuid, data);
      }
    }
    else if (BloodPressureUuids.bloodPressureFeatureUuid.equals(characteristicUuid))
    {
      Log.e("LS-BLE", "Blood Pressure Feature >> " + new FeaturePacket(data).toString());
    }
    else if (BatteryUuids.batteryLevelUuid.equals(characteristicUuid) && data != null)
    {
      Log.e("LS-BLE", "Blood Pressure Battery >> " + ByteUtils.toHexString(data));
      // Only the first byte is kept as the battery value, and later readings carry it.
      this.owner.batteryLevel = ByteUtils.toUnsignedInt(data[0]);
    }
    else if (BloodPressureUuids.vendorUuid8A01.equals(characteristicUuid) && data != null)
    {
      MeasurementRecord record = new MeasurementRecord(data);
      this.owner.getDeviceCallback().onMeasurementRecord(this.owner.deviceInfo, record);
    }
    // Runs after every read, whichever characteristic it was.
    this.owner.advanceWorkflow();
  }
  
  @Override
  public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data, PacketResponseType responseType)
  {
    // A write that completes during time sync moves to the next step; only outside that step are
    // vendor service writes mapped back to push commands.
    if (this.owner.currentStep == DfuStep.SYNCING_DEVICE_TIME)
    {
      this.owner.handleWorkingStep(this.owner.getNextWorkingStep());
    }
    else if (serviceUuid.equals(BloodPressureUuids.vendorUuid8A81))
    {
      // Map the written characteristic back to the push command it belongs to
      CommandType2 commandType = CommandType2.UNKNOWN;
      if (characteristicUuid.equals(BloodPressureUuids.vendorUuid8A03)) {
        commandType = CommandType2.BMP_PUSH_MEASUREMENT_DELETE;
      }
      if (characteristicUuid.equals(BloodPressureUuids.vendorUuid8A04)) {
        commandType = CommandType2.BMP_PUSH_MEASUREMENT_LATEST;
      }
      if (characteristicUuid.equals(BloodPressureUuids.vendorUuid8A01)) {
        commandType = CommandType2.BMP_PUSH_MEASUREMENT_TIME_INTERVAL;
      }
      // Any other characteristic, such as 8A08 used for closing the connection, is reported as
      // UNKNOWN.
      this.owner.getCommandSender().sendCommand(this.owner.deviceId, commandType);
    }
  }
  
  @Override
  public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data)
  {
    // On the vendor service, 8A05 notifications become device info records and any other
    // notification is passed on as a hex string; notifications from every other service are parsed
    // as blood pressure readings.
    if (serviceUuid.equals(BloodPressureUuids.vendorUuid8A81))
    {
      if (characteristicUuid.equals(BloodPressureUuids.vendorUuid8A05))
      {
        DeviceInfoRecord record = new DeviceInfoRecord(data);
        this.owner.getDeviceCallback().onDeviceInfoRecord(this.owner.deviceInfo, record);
      }
      else
      {
        String response = ByteUtils.toHexString(data);
        this.owner.getDeviceCallback().onPushResponse(this.owner.deviceInfo, response);
      }
    }
    else
    {
      BloodPressureData pressureData = BloodPressureParser.parse(data);
      pressureData.setDeviceName(this.owner.deviceInfo.getDeviceName());
      // Each reading carries the device name and the last battery value, which is 0 until a
      // battery read has happened.
      pressureData.setBatteryLevel(this.owner.batteryLevel);
      this.owner.getDeviceCallback().onDeviceResult(this.owner.deviceInfo, pressureData);
    }
  }
}
