/*
 * Records the timeline of one connection attempt to a device address: three millisecond
 * timestamps, the GATT handle, an outcome and a disconnect period. Everything except the address
 * is mutable and is set through setters as the attempt goes on. State and period start as UNKNOWN,
 * so a fresh event reads as unresolved. toString dumps every field except the GATT handle, for
 * logs.
 */
package com.calrovia.ble.core.exception.model;

import android.bluetooth.BluetoothGatt;

import com.calrovia.ble.bean.enums.DisconnectPeriod;

/** 一次连接尝试: 开始、连上与断开的时间 (ms) 及结果 */
public class GattEvent {

    private final String address;
    private BluetoothGatt gatt;
    /**
     * Timestamps stay 0 until set, so a 0 connectedTime or disconnectTime means that stage was
     * never recorded.
     */
    private long startTime;
    private long connectedTime;
    private long disconnectTime;
    private ConnectionState state = ConnectionState.UNKNOWN;
    private DisconnectPeriod period = DisconnectPeriod.UNKNOWN;

    public GattEvent(String address) {
        this.address = address;
    }

    public void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public long getDisconnectTime() {
        return disconnectTime;
    }

    public void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }

    public ConnectionState getState() {
        return state;
    }

    public void setState(ConnectionState state) {
        this.state = state;
    }

    public void setPeriod(DisconnectPeriod period) {
        this.period = period;
    }

    @Override
    public String toString() {
        return "GattEvent [" + address + ", state=" + state + ", period=" + period + ", start=" + startTime
                + ", connected=" + connectedTime + ", disconnected=" + disconnectTime + "]";
    }
}
