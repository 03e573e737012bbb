/*
 * Turns GATT events for a WifiConfigConnection into steps of its config sequence. Completed reads,
 * enables, discovery and writes advance or continue the current step, a notification carries the
 * device's result, and a disconnect leads to finishing, a failure report or a reconnect. It reads
 * and sets the owner's session state (currentStep, workingStatus, characteristicsEnabled)
 * directly.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.ConfigResult;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.ByteUtils;

import java.util.UUID;

class WifiConfigCallback extends ConnectCallback {
    final WifiConfigConnection owner ;
    WifiConfigCallback(WifiConfigConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onGattOperationDone(GattOperation opTypes, boolean status, UUID read,
                  UUID enableUuid) {
        if (GattOperation.READ_DONE == opTypes) {
            owner.handleStep(owner.nextStep());
        }else if(GattOperation.ENABLE_DONE == opTypes){
            owner.characteristicsEnabled = true;
            // Advance only while still at the enable step, so a late ENABLE_DONE cannot skip a
            // step.
            if(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS == owner.currentStep){
                owner.handleStep( owner.nextStep());
            }
        }
    }


    @Override
    public void onConnectStart(String macAddress) {
        // Removing first keeps a single pending timeout, restarted at every connect start
        // including reconnects; with no handler, no timeout is armed.
        if (null != owner.handler) {
            owner.handler.removeCallbacks(owner.timeoutTask);
            //超时时间设置
            owner.handler.postDelayed(owner.timeoutTask, 70 * 1000);
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent connectEvent) {
        //获取连接的服务UUID 列表
        owner.serviceUuid = connectEvent.getServiceUuids().get(0);
        // An unrecognised UUID list ends the session with CANCEL before any step runs.
        owner.protocolType = DeviceCommandPolicy.getInstance().getProtocolType(connectEvent.getServiceUuids());
        if (null != owner.protocolType) {
            owner.deviceInfo.setProtocolType(owner.protocolType.toString());
            owner.onConnectState(ConnectionStatus.CONNECTED_SUCCESS);
            DeviceLogger.log(this, "current discovered service-" + String.valueOf(owner.serviceUuid) + " ;protocol type-" + String.valueOf(owner.protocolType), 3);
        } else {
            DeviceLogger.log(this, "Error,failed to get device protocol..." + connectEvent.getServiceUuids().toString(), 1);
            owner.finishConfig(CloseReason.CANCEL);
            return;
        }
        owner.handleStep(owner.nextStep());
    }

    @Override
    public void onConnectionStateChanged(String s, ConnectionStatus connectionStatus) {
        owner.onConnectState(connectionStatus);
        if (ConnectionStatus.DISCONNECTED == connectionStatus) {
            // finishConfig skips close for REQUEST, so resources are released here instead.
            if (owner.isDisconnectRequested()) {
                owner.finishConfig(CloseReason.REQUEST);
                owner.releaseResources();
            } else if (null != owner.protocolQueue) {
                owner.closeGatt();
                // Once a result has been reported, workingStatus is FREE, so a later disconnect
                // does nothing more. At WAITING_FOR_DISCONNECT the step reports failure; at any
                // other step the drop is logged as abnormal and a reconnect is tried.
                if (ConnectStatus.CONFIG_WIFI_PASSWORD == owner.workingStatus) {
                    if( DfuStep.WAITING_FOR_DISCONNECT == owner.currentStep){
                        owner.handleStep( owner.currentStep);
                    }else{
                        LogRecorder.getInstance().record(owner.deviceAddress, LogMessageType.Abnormal_Disconnect, true, owner.getStatusDescription(), null);
                        owner.reconnect();
                    }
                }
            }
        }
    }

    @Override
    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        owner.handleReadData(serviceUuid, characteristicUuid, data);
        // Then run the next queued GATT task.
        owner.runNextTask();
    }

    @Override
    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] data, PacketResponseType packetResponseType) {
        // Each completed write sends the next ssid or password chunk; the written bytes are not
        // checked.
        owner.sendNextWifiChunk();
    }

    @Override
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        // 0xA0 is only logged; 0x81 reports success (code 0) when the second byte is 0x00 and
        // failure with code 27 otherwise; other first bytes are ignored.
        if (data[0] == (byte) 0xA0) {
            DeviceLogger.log(this, "receive push data(0xa0) password—" + ByteUtils.bytesToString(data), 3);
        }else if (data[0] == (byte) 0x81) {
            if (data[1] == (byte) 0x00) {
                owner.notifyConfigResult(owner.deviceInfo, ConfigResult.CONFIG_SUCCESS, 0);
            } else {
                owner.notifyConfigResult(owner.deviceInfo, ConfigResult.CONFIG_FAILURE, 27);
            }
            // notifyConfigResult has already set workingStatus to FREE, so finishConfig adds no
            // failure 24.
            owner.finishConfig(CloseReason.CANCEL);
        }

    }

}
