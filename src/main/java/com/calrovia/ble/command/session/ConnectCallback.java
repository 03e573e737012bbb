/*
 * Receives one session's connection and GATT events. A subclass such as ConnectEventListenerImpl
 * overrides only the events that drive its steps, and events it does not override are dropped
 * without effect. The MAC is passed with connection-level events, while characteristic events
 * carry the service and characteristic UUIDs instead.
 */
package com.calrovia.ble.command.session;

import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.device.response.PacketResponseType;

import java.util.UUID;

/** 连接与 GATT 事件的回调: 每个事件默认不处理, 子类只覆盖关心的事件 */
public abstract class ConnectCallback {

    public void onConnectStart(String mac) {
    }

    public void onConnectionStateChanged(String mac, ConnectionStatus status) {
    }

    public void onServicesDiscovered(ConnectEvent event) {
    }

    /** an enable, disable or read finished */
    public void onGattOperationDone(GattOperation operation, boolean success, UUID serviceUuid, UUID characteristicUuid) {
    }

    public void onCharacteristicRead(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    }

    public void onCharacteristicWrite(UUID serviceUuid, UUID characteristicUuid, byte[] value, PacketResponseType responseType) {
    }

    /** a notification or indication */
    public void onCharacteristicChanged(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
    }

    public void onDeviceReady(String mac) {
    }

    public void onDisconnectRequested(String mac) {
    }

    public void onError(String message) {
    }
}
