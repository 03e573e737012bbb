/*
 * Wraps the system Bluetooth adapter as a singleton: adapter state, one BLE scan at a time, a
 * cache of BluetoothDevice objects by address, and bonding. init must run first, because until it
 * does, adapter is null and every method acts as if Bluetooth were off. The ScanListener given to
 * init hears about scans that fail to start and, through onConnectionStateChanged, about
 * connection state changes that sessions report.
 */
package com.calrovia.ble.callback2;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;

import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.callback2.listener.ScanListener;
import com.calrovia.ble.core.log.DeviceLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 蓝牙适配器的封装: 适配器状态、BLE 扫描、按地址取设备、绑定. 扫描失败与设备连接状态的变化报给
 * ScanListener.
 */
public final class BluetoothManager2 {

    private static BluetoothManager2 instance;

    private Context context;
    private BluetoothAdapter adapter;
    private ScanCallback scanCallback;
    private ScanListener listener;
    /**
     * Addresses map to the device objects handed out, filled by getRemoteDevice and cacheDevice
     * and emptied one entry at a time by refreshDevice.
     */
    private final Map<String, BluetoothDevice> devices = new HashMap<String, BluetoothDevice>();

    private BluetoothManager2() {
    }

    public static synchronized BluetoothManager2 getInstance() {
        if (instance == null) {
            instance = new BluetoothManager2();
        }
        return instance;
    }

    public synchronized void init(Context context, ScanListener listener) {
        // Only the application context is kept, so an Activity passed in is not held past its
        // life. The system service is still looked up through the context as passed.
        this.context = context.getApplicationContext();
        this.listener = listener;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager == null ? null : manager.getAdapter();
    }

    public Context getContext() {
        return context;
    }

    public boolean isInitialized() {
        return adapter != null;
    }

    public boolean isEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public boolean isScanning() {
        // This reflects whether a callback is recorded here, not whether the system scanner is
        // actually running.
        return scanCallback != null;
    }

    /** starts a BLE scan; a failure to start is reported to the listener */
    public synchronized boolean startScan(ScanCallback callback) {
        // The scanner is only asked for while the adapter is on. When it is off, scanner stays
        // null and the start fails.
        BluetoothLeScanner scanner = isEnabled() ? adapter.getBluetoothLeScanner() : null;
        if (scanner == null || callback == null) {
            DeviceLogger.log(this, "failed to start scan,bluetooth unavailable", 3);
            if (listener != null) {
                // Every start failure, including a null callback, is reported to the listener as
                // SCAN_FAILED_INTERNAL_ERROR.
                listener.onError(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
            return false;
        }
        if (scanCallback != null) {
            // A running scan is stopped first, so its callback does not keep receiving results
            // after it has been replaced.
            stopScan();
        }
        scanCallback = callback;
        scanner.startScan(callback);
        return true;
    }

    public synchronized void stopScan() {
        // With Bluetooth off, the system scan is not touched, but the recorded callback is still
        // cleared, so isScanning returns false either way.
        if (scanCallback != null && isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(scanCallback);
        }
        scanCallback = null;
    }

    /** a device seen by the scan or asked for before, by address */
    public synchronized BluetoothDevice getRemoteDevice(String address) {
        // A malformed address returns null without touching the cache.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return null;
        }
        BluetoothDevice device = devices.get(address);
        if (device == null) {
            // On a cache miss, the adapter creates the device, and it is cached so later calls
            // return the same object.
            device = adapter.getRemoteDevice(address);
            devices.put(address, device);
        }
        return device;
    }

    public BluetoothDevice getDevice(String address) {
        return getRemoteDevice(address);
    }

    public synchronized BluetoothDevice getCachedDevice(String address) {
        return address == null ? null : devices.get(address);
    }

    /** records a device the scan found */
    public synchronized void cacheDevice(BluetoothDevice device) {
        if (device != null) {
            devices.put(device.getAddress(), device);
        }
    }

    /** drops the cached device, so the next connect asks the adapter for it afresh */
    public synchronized void refreshDevice(BluetoothDevice device) {
        if (device != null) {
            devices.remove(device.getAddress());
        }
    }

    public boolean bindDevice(BluetoothDevice device) {
        // createBond is only tried on a device with no bond. Bonded or bonding devices return
        // false without a call.
        return device != null && device.getBondState() == BluetoothDevice.BOND_NONE && device.createBond();
    }

    /** removes the system bond (a hidden BluetoothDevice method) */
    public boolean removeBond(BluetoothDevice device) {
        if (device == null || device.getBondState() == BluetoothDevice.BOND_NONE) {
            return false;
        }
        try {
            // removeBond is looked up by reflection. Any failure, whether the method is missing,
            // access is denied or the call throws, is logged and gives false.
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            DeviceLogger.log(this, "failed to remove bond," + e, 3);
            return false;
        }
    }

    /** a session's connection state changed */
    public void onConnectionStateChanged(BluetoothDevice device, ConnectionStatus status) {
        if (listener != null && device != null) {
            // The state change goes to the listener's onDeviceFound along with the device.
            listener.onDeviceFound(device, status);
        }
    }

    // the adapter state under the names callers use
    public boolean isBluetoothEnabled() { return isEnabled(); }
    public boolean isBluetoothAvailable() { return isEnabled(); }
}
