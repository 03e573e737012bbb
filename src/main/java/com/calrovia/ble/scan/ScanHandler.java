/*
 * Handles ConnectionRegistry scan messages on the given looper, keyed by arg1: 1 restarts a scan,
 * 2 stops it, 3 delivers a result, 4 reports a start failure and 5 reports no response. A start
 * resets the seen-address list, re-arms the registry's timeout tasks and starts the Bluetooth scan
 * with the registry's callback. Results go either to the upgrade callback or to the registry,
 * after the address is recorded once. Codes 4 and 5 reset the scan only when scanStartCount is
 * positive and even.
 */
package com.calrovia.ble.scan;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calrovia.ble.bean.ScanResult;
import com.calrovia.ble.bean.enums.ScanMode;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.core.log.model.LogMessageType;

import java.util.ArrayList;

class ScanHandler extends Handler {

    final ConnectionRegistry registry;

 
	public ScanHandler(ConnectionRegistry connectionRegistry, Looper looper) { 
		super(looper); 
		this.registry = connectionRegistry; 
	}

    @Override
    public void handleMessage(Message msg) {
        if (msg != null) {
        	
        	if(msg.arg1 == 1) {
        		// scanStartCount is only incremented for sync-mode starts. For example, the 2nd
        		// and 4th starts allow a reset from codes 4 and 5, but the 3rd does not.
        		if(ScanMode.SCAN_FOR_SYNC == this.registry.scanMode) {
        			if(this.registry.syncScanFlag==0){
        				this.registry.syncScanFlag = 1;
        			}
        			this.registry.scanStartCount++;
        		}
        		this.registry.scanAddresses = new ArrayList();
    	        // Any running scan is stopped before the timeout tasks are replaced and a new scan
    	        // is started.
    	        if (BluetoothManager2.getInstance().isScanning()) {
    	        	BluetoothManager2.getInstance().stopScan();
    	        }
    	        this.registry.removeTimeoutTasks();
    	        this.registry.scanStarted = true;
    	        this.registry.scheduleTimeoutTasks();
    	        BluetoothManager2.getInstance().startScan(this.registry.scanCallback);
        	}
        	else if(msg.arg1 == 2) {  //取消扫描
        		this.registry.scanAddresses = new ArrayList();
        		 this.registry.removeTimeoutTasks();
    	        BluetoothManager2.getInstance().stopScan();
        	}
        	else if(msg.arg1 == 3 && msg.obj!=null) { //扫描结果
        		ScanResult scan = (ScanResult)msg.obj;
        		if(scan.getDevice()!=null && scan.getDevice().getAddress() !=null) {
        			scan.setName(scan.getDevice().getName());
        			scan.setAddress(scan.getDevice().getAddress());
        			// In upgrade mode, results skip the address list and the registry and go only
        			// to the upgrade callback, if one is set.
        			if(ScanMode.SCAN_FOR_UPGRADE == this.registry.scanMode) {
        				if(this.registry.upgradeScanCallback!=null) {
        					this.registry.upgradeScanCallback.onResult(scan);
        				}
        			}
        			else {
	        			if(this.registry.scanAddresses!=null && !this.registry.scanAddresses.contains(scan.getAddress()))
	        				this.registry.scanAddresses.add(scan.getAddress());
	        			registry.handleScanResult(scan);
        			}
        		}
        	}
        	else if(msg.arg1 == 4) {  //当前收到扫描异常提示时
        		if(registry.scanStartCount>0 && registry.scanStartCount %2 ==0){
        			String diag = "failed to start scan has exception...."+registry.scanStartCount;
        			registry.printLogMessage(registry.getAdvancedLogInfo(null, diag, LogMessageType.Warning_Message,null, true));
        			registry.resetScan();
        		}
        	}
        	else if(msg.arg1 == 5) {   //收不到扫描响应的报告
        		// A reset requires an upgrade callback, no addresses seen since the last start or
        		// stop, and scanning enabled.
        		if(this.registry.upgradeScanCallback != null && this.registry.scanAddresses.size()<=0 && this.registry.isScanEnabled()) {
	        		if(registry.scanStartCount>0&& registry.scanStartCount %2 ==0){
            			String diag = "no scan response="+registry.scanStartCount;
            			registry.printLogMessage(registry.getAdvancedLogInfo(null, diag, LogMessageType.Scan_Message,null, true));
            			registry.resetScan();
            		}
            	}
        	}
        }
    }
}
