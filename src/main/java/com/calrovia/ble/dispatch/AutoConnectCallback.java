/*
 * Picks one device to connect when an auto-connect cycle starts, and forwards auto-connect
 * disconnections to the checker's handler. onStart does nothing unless the checker's device cache
 * is non-empty and not every cached device is connected. It first tries the auto-connect scan
 * list, then falls back to cache entries the command policy allows, stopping the registry scan
 * before each connect. The return after the first match means one call starts at most one
 * connection. onDeviceDisconnected posts arg1 1, so onAutoConnectDisconnected runs on the
 * handler's looper.
 */
package com.calrovia.ble.dispatch;

import android.os.Message;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.scan.ConnectionRegistry;

import java.util.Iterator;
import java.util.Map;

class AutoConnectCallback extends DeviceCallback {

	final CallServiceChecker checker;

	AutoConnectCallback(CallServiceChecker callServiceChecker) { 
		this.checker = callServiceChecker; 
	}

    @Override
    public synchronized void onStart() {
        if ((this.checker.deviceCache != null && this.checker.deviceCache.size() != 0) && !DeviceCommandPolicy.isAllConnected(this.checker.deviceCache)) {
            // first try the devices found by the auto-connect scan
            if (this.checker.autoConnectDevices != null && this.checker.autoConnectDevices.size() > 0) {
                Iterator searchDevice = this.checker.autoConnectDevices.iterator();
                while (searchDevice.hasNext()) {
                   LsDeviceInfo targetDevice = (LsDeviceInfo) searchDevice.next();
                   // A null entry, a MAC the scanner has not reported, or a broadcast ID already
                   // being connected moves on to the next candidate.
                   if (targetDevice != null && this.checker.findScannedDevice(targetDevice.getMacAddress()) != null
                           && !this.checker.isDeviceConnecting(targetDevice.getBroadcastID())) {
                       ConnectionRegistry.getInstance().stopScan();
                       this.checker.connectDevice(targetDevice, this.checker.dataCallback);
                       return;
               		}
                }
            }
            // then fall back to the cached devices
            Iterator tempCacheDevice = this.checker.deviceCache.entrySet().iterator();
            while (tempCacheDevice.hasNext()) {
                LsDeviceInfo iterSearchDevice = (LsDeviceInfo) ((Map.Entry) tempCacheDevice.next()).getValue();
                // Cache entries need only the policy check and no connection in progress; they do
                // not need to have been seen in the current scan.
                if (DeviceCommandPolicy.getInstance().canAutoConnect(iterSearchDevice)
                        && !this.checker.isDeviceConnecting(iterSearchDevice.getBroadcastID())) {
                    ConnectionRegistry.getInstance().stopScan();
                    this.checker.connectDevice(iterSearchDevice, this.checker.dataCallback);
                    return;
                }
            }
        }
    }

    @Override
    public synchronized void onDeviceDisconnected(String alias, LsDeviceInfo deviceInfo) {
        // If either the alias or the device is missing, the event is dropped without logging.
        if (deviceInfo != null && alias != null) {
            Message message = this.checker.callbackHandler.obtainMessage();
            message.arg1 = 1;
            message.obj = deviceInfo;
    	    this.checker.callbackHandler.sendMessage(message);
        }
    }
}
