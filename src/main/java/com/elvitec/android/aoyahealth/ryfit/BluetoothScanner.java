/*
 * Scans for Bluetooth LE devices through the system adapter and passes to one listener only those
 * whose trimmed, lower-cased name is "ryfit" or "chronocloud". startScan stores the listener and
 * starts the scan. The shared callback then checks each result against the name filter and against
 * the addresses already passed on, so each device is reported at most once per scan. stopScan
 * drops the listener and stops the scan using the same callback object that started it.
 */
package com.elvitec.android.aoyahealth.ryfit;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.elvitec.android.aoyahealth.ryfit.listener.ScanResultListener;

import java.util.ArrayList;
import java.util.List;

public class BluetoothScanner {
    public static final String RYFIT_NAME = "ryfit";
    public static final String CHRONOCLOUD_NAME = "chronocloud";
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Addresses already passed on in the current scan. startScan clears the list, so a device seen
     * again in a later scan is reported again.
     */
    private List<String> scannedAddresses = new ArrayList<>();
    private ScanResultListener listener;

    @SuppressLint("NewApi")
    public BluetoothScanner(Context context){
        final BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
    }

    public void startScan(ScanResultListener listener){
        this.listener = listener;
        setScanning(true);
        scannedAddresses.clear();
    }

    public void stopScan(){
        listener = null;
        setScanning(false);
    }

    @SuppressLint("NewApi")
    private void setScanning(boolean enable){
        if (enable){
            bluetoothAdapter.startLeScan(scanCallback);
        }else{
            bluetoothAdapter.stopLeScan(scanCallback);
        }
    }


    @SuppressLint("NewApi")
    BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // The name comparison ignores case and surrounding spaces, so "RyFit " matches.
            // Devices with no name are skipped.
            if (device!=null&&device.getName()!=null
                    &&(device.getName().toLowerCase().trim().equals(CHRONOCLOUD_NAME)||device.getName().toLowerCase().trim().equals(RYFIT_NAME))
                    &&!scannedAddresses.contains(device.getAddress())){
                if (listener!=null){
                    listener.onDeviceFound(device,rssi,scanRecord);
                }
                // The address is recorded even when no listener is set, so a device seen after
                // stopScan stays marked as seen until the next startScan clears the list.
                scannedAddresses.add(device.getAddress());
            }
        }
    };

}
