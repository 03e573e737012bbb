/*
 * A value object for one queued GATT operation: which operation it is, the service and
 * characteristic it targets, and the packet a write carries. Every field is fixed at construction
 * and exposed through plain getters.
 */
package com.calrovia.ble.bluetooth.gatt.task;

import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.device.response.ResponsePacket;

import java.util.UUID;

/** 一个排队的 GATT 操作: 读、写或开关通知; 写操作带数据包 */
public class BleTask {

    private final GattOperation operation;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final ResponsePacket packet;

    public BleTask(GattOperation operation, UUID serviceUuid, UUID characteristicUuid, ResponsePacket packet) {
        this.operation = operation;
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.packet = packet;
    }

    public GattOperation getOperation() {
        return operation;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    public ResponsePacket getPacket() {
        return packet;
    }

    @Override
    public String toString() {
        // Used for logging. The service UUID is left out, so tasks on equal characteristic UUIDs
        // in different services print the same.
        return operation + " " + characteristicUuid;
    }
}
