/*
 * The result of a completed service discovery: the GATT connection and the services found on it,
 * with helpers that read the device name and flatten the services into UUIDs or characteristics.
 */
package com.calrovia.ble.callback2.gatt.event;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

/** 服务发现完成: 连接与它的服务 */
public class ConnectEvent {

    private final BluetoothGatt gatt;
    private final List<BluetoothGattService> services;

    public ConnectEvent(BluetoothGatt gatt, List<BluetoothGattService> services) {
        this.gatt = gatt;
        this.services = services;
    }

    public BluetoothGatt getGatt() {
        return gatt;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }

    /** the device's name */
    public String getName() {
        // Returns null when either the connection or its device is missing.
        return gatt == null || gatt.getDevice() == null ? null : gatt.getDevice().getName();
    }

    public List<UUID> getServiceUuids() {
        List<UUID> uuids = new ArrayList<UUID>();
        // services must not be null, or this method and getCharacteristics throw. Only the name
        // lookup guards against nulls.
        for (BluetoothGattService service : services) {
            uuids.add(service.getUuid());
        }
        return uuids;
    }

    /** every characteristic of every service, in service order */
    public Queue<BluetoothGattCharacteristic> getCharacteristics() {
        // Each call builds a new queue, so a caller can poll it empty without affecting later
        // calls.
        Queue<BluetoothGattCharacteristic> all = new LinkedList<BluetoothGattCharacteristic>();
        for (BluetoothGattService service : services) {
            all.addAll(service.getCharacteristics());
        }
        return all;
    }

    public Iterable<BluetoothGattCharacteristic> getCharacteristicIterable() {
        // Builds a fresh queue on every call, just as getCharacteristics does.
        return getCharacteristics();
    }
}
