/*
 * Runs one blood pressure monitor connection as a chain of workflow steps. A connection starts
 * only when the session is free, and each step in handleWorkingStep issues a read, a time write or
 * an indication request. The completion of that request, reported through the SessionGattCallback
 * held in sessionCallback, calls the step after it, and a step that cannot be requested is skipped
 * by moving straight on. Push commands arrive through onConnectionEvent and are written to vendor
 * characteristics. A dropped link ends in a close, a rescan request or a delayed retry that counts
 * reconnects against canRetry.
 */
package com.calrovia.ble.bloodpressure.session;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Message;

import com.calrovia.ble.bean.DeviceTimeUtils;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.BloodPressureUuids;
import com.calrovia.ble.command.CurrentTimeUuids;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.scan.ConnectionRegistry;
import com.calrovia.ble.util.AddressUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

@SuppressLint({"DefaultLocale", "InlinedApi"})
public class BloodPressureSession
  extends BaseBleSession
{
  // Last battery value, filled from the first byte of a battery read by the callback and copied
  // onto every blood pressure result; it stays 0 until such a read arrives.
  int batteryLevel;
  // One callback instance per session, passed to connectDevice on every connect so that GATT
  // events reach this session's workflow.
  private ConnectCallback sessionCallback = new SessionGattCallback(this);
  // indications are on (ENABLE_DONE)
  boolean indicateEnabled;

  // a notification of the sync service: handed on as raw data
  void handleNotifyData(UUID serviceUuid, UUID characteristicUuid, byte[] data)
  {
    // Dropped silently when no callback is set or the data is null; the last argument is the
    // characteristic's short formatted id.
    if (getDeviceCallback() != null && data != null) {
      getDeviceCallback().onRawData(this.deviceId, data, serviceUuid, characteristicUuid, AddressUtils.formatUuid(characteristicUuid));
    }
  }
  
  // The reconnect count and any pending data and key start cleared, so a new session counts
  // reconnects from zero.
  public BloodPressureSession(String address, LsDeviceInfo info, Context context)
  {
    super(address);
    super.initialize(address, info, context);
    this.reconnectCount = 0;
    this.pendingData = null;
    this.pendingKey = null;
  }
  
  // Short ids of all characteristics that belong to the blood pressure service
  private List getCharacteristicTypes()
  {
    List list;
    // Returns null instead of an empty list when there is no GATT info, when no characteristic
    // belongs to the service, or when reading them throws.
    if (this.gattInfo != null && this.gattInfo.getCharacteristics() != null)
    {
      try
      {
        list = new ArrayList();
        for (BluetoothGattCharacteristic characteristic : this.gattInfo.getCharacteristics())
        {
          UUID serviceUuid = characteristic.getService().getUuid();
          if (BloodPressureUuids.bloodPressureServiceUuid.equals(serviceUuid)) {
            list.add(AddressUtils.formatUuid(characteristic.getUuid()));
          }
        }
        if (list != null && list.size() > 0) {
          return list;
        }
        list = null;
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        list = null;
      }
    }
    else
    {
      list = null;
    }
    return list;
  }
  
  // True only when the very first characteristic the GATT info yields is the current time
  // characteristic; later ones are not searched, and an empty list or an exception gives false.
  private boolean isFirstCharacteristicMatched()
  {
    boolean matched;
    if (this.gattInfo != null && this.gattInfo.getCharacteristicIterable() != null)
    {
      try
      {
        Iterator iterator = this.gattInfo.getCharacteristicIterable().iterator();
        if (iterator.hasNext())
        {
          BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic)iterator.next();
          matched = CurrentTimeUuids.currentTimeUuid.equals(characteristic.getUuid());
        }
        else
        {
          matched = false;
        }
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
        matched = false;
      }
    }
    else
    {
      matched = false;
    }
    return matched;
  }
  
  // Characteristic a push command is written to
  private UUID getPushUuid(CommandType2 commandType)
  {
    // Delete maps to 8A03, latest to 8A04, time interval to 8A01 and close connection to 8A08; any
    // other command gives null.
    return CommandType2.BMP_PUSH_MEASUREMENT_DELETE == commandType ? BloodPressureUuids.vendorUuid8A03
      : CommandType2.BMP_PUSH_MEASUREMENT_LATEST == commandType ? BloodPressureUuids.vendorUuid8A04
      : CommandType2.BMP_PUSH_MEASUREMENT_TIME_INTERVAL == commandType ? BloodPressureUuids.vendorUuid8A01
      : CommandType2.BMP_PUSH_CLOSE_CONNECTION == commandType ? BloodPressureUuids.vendorUuid8A08 : null;
  }
  
  // Issues the request for one workflow step, and completion callbacks call back here with
  // getNextWorkingStep. When a request returns false the method recurses into the next step at
  // once, so a device lacking 2A49 or 2A19 simply skips that step. A null step does nothing.
  void handleWorkingStep(DfuStep step)
  {
    if (step == null) {
      return;
    }
    switch (step)
    {
    case READ_DEVICE_INFO:
      if (!requestCharacteristic(BleUuids.DEVICE_INFO_UUID)) {
        handleWorkingStep(getNextWorkingStep());
      }
      break;
    case READ_FEATURE_INFO:
    {
      List list = new ArrayList();
      list.add("2A49");
      if (!requestCharacteristics(list)) {
        handleWorkingStep(getNextWorkingStep());
      }
      break;
    }
    case READ_BATTERY_INFO:
    {
      List list = new ArrayList();
      list.add("2A19");
      if (!requestCharacteristics(list)) {
        handleWorkingStep(getNextWorkingStep());
      }
      break;
    }
    case SYNCING_DEVICE_TIME:
      // Time is written only when the first listed characteristic is current time, otherwise the
      // step is skipped; the step after the write is started by onCharacteristicWrite, not here.
      if (isFirstCharacteristicMatched())
      {
        writeTimeCommand(DeviceTimeUtils.currentTimeData(), CommandType2.UNKNOWN, PacketResponseType.UNKNOWN);
        break;
      }
      handleWorkingStep(getNextWorkingStep());
      break;
    case SET_INDICATE_FOR_CHARACTERISTICS:
      // Cleared first so that it turns true only when the callback reports ENABLE_DONE for this
      // round.
      this.indicateEnabled = false;
      setIndicateCharacteristics(getCharacteristicTypes(), this.gattInfo.getCharacteristics());
      break;
    case WAITING_FOR_DISCONNECT:
      // Last step: nothing is requested, and the session idles until results or a disconnect
      // arrive.
      DeviceLogger.log(this, "waiting to receive the measure data ...", 2);
      break;
    default:
      // Any other step ends the session with a CANCEL close.
      DeviceLogger.log(this, "Error,failed to handle next working flow..." + describeState(), 3);
      dispatchRequestType(CloseReason.CANCEL);
      break;
    }
  }
  
  @SuppressLint({"InlinedApi"})
  private void writeTimeCommand(byte[] data, CommandType2 commandType, PacketResponseType responseType)
  {
    // Sent with type 2 on the current time service; advanceWorkflow runs right after sendPacket,
    // while the next step waits for the write callback.
    sendPacket(data, CurrentTimeUuids.currentTimeServiceUuid, CurrentTimeUuids.currentTimeUuid, 2, commandType, responseType);
    advanceWorkflow();
  }
  
  // The status is always stored, but only CONNECTED_SUCCESS, DISCONNECTED and CONNECTED_FAILED are
  // forwarded. DISCONNECTED or CONNECTED_FAILED is withheld while syncStatus is SYNCING and the
  // step is CONNECT_DEVICE or SET_INDICATE_FOR_CHARACTERISTICS. Example: DISCONNECTED while
  // SYNCING at CONNECT_DEVICE makes the first group false, so no event is sent; the same status at
  // READ_BATTERY_INFO is sent.
  void notifyConnectionState(ConnectionStatus status)
  {
    updateStatus(status);
    if ((ConnectionStatus.CONNECTED_FAILED != status && ConnectionStatus.DISCONNECTED != status
        || this.syncStatus != ConnectStatus.SYNCING
        || this.currentStep != DfuStep.SET_INDICATE_FOR_CHARACTERISTICS && this.currentStep != DfuStep.CONNECT_DEVICE)
        && (ConnectionStatus.CONNECTED_SUCCESS == status || ConnectionStatus.DISCONNECTED == status
        || ConnectionStatus.CONNECTED_FAILED == status) && getDeviceCallback() != null) {
      getDeviceCallback().onProtocolEvent(getDeviceKey(), status, this);
    }
  }
  
  @SuppressLint({"NewApi"})
  void dispatchRequestType(CloseReason reason)
  {
    // Timeouts are always cleared; REQUEST stops there, and every other reason also closes the
    // session through closeWith.
    super.clearTimeouts();
    if (CloseReason.REQUEST != reason) {
      closeWith(reason);
    }
  }
  
  @Override
  public void connect(String address, Queue queue, ConnectStatus connectStatus)
  {
    // Only a FREE session may start a connection; a busy one logs a warning and ignores the call.
    if (ConnectStatus.FREE != this.syncStatus)
    {
      String message = "failed to send connect device request,status error=" + this.syncStatus;
      logEvent(createCancelEvent(this.deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
    }
    else if (BluetoothAdapter.checkBluetoothAddress(address) && queue != null)
    {
      // A valid address and a non-null step queue are required; leftover command and indication
      // state from an earlier link is cleared before connecting.
      this.pendingCommand = null;
      this.indicateEnabled = false;
      super.connectDevice(address, queue, this.sessionCallback, connectStatus);
    }
    else
    {
      String message = "failed to send connect device request with address=" + address;
      logEvent(createCancelEvent(this.deviceInfo.getMacAddress(), message, LogMessageType.Warning_Message, null, false));
    }
  }
  
  @Override
  public String getAddress()
  {
    return this.deviceId;
  }
  
  @Override
  public ConnectionStatus getConnectionState()
  {
    return this.connectionStatus;
  }
  
  @Override
  public int getReconnectCount()
  {
    return this.reconnectCount;
  }
  
  // Handler messages and per-task notify, write and read timeouts are ignored by this session.
  @Override
  protected void handleMessage(Message message) {}
  
  @Override
  protected void onNotifyTimeout(BleTask task) {}
  
  @Override
  protected void onWriteTimeout(BleTask task) {}
  
  @Override
  protected void onReadTimeout(BleTask task) {}
  
  @Override
  public UpgradeState getUpgradeState()
  {
    return null;
  }
  
  @Override
  public void onConnectionEvent(ConnectionEvent event)
  {
    if (event == null)
    {
      // A null event is only logged.
      logEvent(createCancelEvent(this.deviceId, "failed to send push message,is null", LogMessageType.Warning_Message, null, true));
    }
    else
    {
      CommandType2 commandType = event.getCommand();
      // Reading the measurement interval reads 8A01 and sends the command at once, before the read
      // result comes back; the value later reaches onMeasurementRecord from the read callback.
      if (CommandType2.BMP_READ_MEASUREMENT_INTERVAL == commandType)
      {
        List list = new ArrayList();
        list.add("8A01");
        requestCharacteristics(list);
        getCommandSender().sendCommand(this.deviceId, commandType);
      }
      else
      {
        // Every other command writes the event data to the vendor service, on the characteristic
        // getPushUuid picks; onCharacteristicWrite maps that characteristic back to its command.
        UUID serviceUuid = BloodPressureUuids.vendorUuid8A81;
        UUID characteristicUuid = getPushUuid(commandType);
        sendPacket(event.getData(), serviceUuid, characteristicUuid, 2, commandType, PacketResponseType.UNKNOWN);
        advanceWorkflow();
      }
    }
  }
  
  @Override
  protected void reconnectDevice()
  {
    // With Bluetooth off the reconnect is only logged, and the session is left as it is.
    if (!BluetoothManager2.getInstance().isEnabled())
    {
      logEvent(createReconnectEvent(this.deviceId, "failed to reconnect device,bluetooth status error..", LogMessageType.Reconnect_Message, null, false));
    }
    else if (!canRetry(3, 2))
    {
      String message = "resume scan device[" + this.deviceId + "] ;lastCacheTime:" + getLastCacheTime();
      logEvent(createCancelEvent(this.deviceId, message, LogMessageType.Cancel_Reconnect, null, true));
      dispatchRequestType(CloseReason.REQUEST);
      releaseResources();
      getDeviceCallback().onRescanDevice(this.deviceInfo, this);
    }
    else
    {
      // Otherwise the sync state is reset and the count raised before a fresh data sync queue is
      // built and connect is called in SYNCING mode.
      resetSyncState();
      this.reconnectCount += 1;
      String message = "reconnect syncing device=" + this.deviceInfo.getDeviceName() + " ; count=" + this.reconnectCount;
      DeviceLogger.log(this, message, 1);
      LogRecorder.getInstance().record(this.deviceId, LogMessageType.Reconnect_Message, true, message, null);
      Queue queue = ProtocolStacks.getDataSyncQueue(this.deviceInfo);
      connect(this.deviceId, queue, ConnectStatus.SYNCING);
    }
  }
  
  @Override
  public void stop()
  {
    // Unregisters, clears timeouts, frees resources and closes GATT in that order; the final
    // REQUEST dispatch only clears timeouts again and does not call closeWith.
    ConnectionRegistry.getInstance().remove(this.deviceId);
    super.clearTimeouts();
    releaseResources();
    super.closeGatt();
    dispatchRequestType(CloseReason.REQUEST);
  }
  
  @Override
  protected void onConnectTimeout()
  {
    // An already connected link is never cancelled by the timeout; only a warning is logged.
    if (ConnectionStatus.CONNECTED_SUCCESS == this.connectionStatus)
    {
      String message = "no permission to cancel device connection,state=" + this.connectionStatus;
      logEvent(createWarningEvent(this.deviceId, message, LogMessageType.Warning_Message, null, true));
    }
    else if (!BluetoothManager2.getInstance().isEnabled())
    {
      logEvent(createReconnectEvent(this.deviceId, "unhandle connection request,bluetooth status error..", LogMessageType.Reconnect_Message, null, false));
    }
    else
    {
      // Stops scanning, drops the GATT link and marks the session FREE so that connect will accept
      // a new attempt; timeoutTask runs after 5000 ms.
      ConnectionRegistry.getInstance().stopScan();
      disconnectGatt();
      this.syncStatus = ConnectStatus.FREE;
      this.handler.postDelayed(this.timeoutTask, 5000L);
    }
  }
  
  @Override
  public void setCallback(DeviceCallback deviceCallback)
  {
    super.setCallback(deviceCallback);
  }
  
  @Override
  public void connectDevice(BluetoothDevice device, Queue queue, boolean connectNow, ConnectStatus connectStatus) {}
}
