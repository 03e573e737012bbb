/*
 * Receives device events during pairing and hands them to the PairingManager. Most events are
 * packed into an Android Message on manager.handler, with arg1 telling the handler which event it
 * is, so the real handling runs on that handler's thread. Config results (onDataSynced,
 * onRequestStatus) instead call the per-device DeviceCallback directly. They then drop that
 * callback, stop the device's pairing command and take the device out of pairingDevices. Once no
 * device is left pairing, the session goes back to FREE.
 */
package com.calrovia.ble.callback;

import android.os.Bundle;
import android.os.Message;

import com.calrovia.ble.DeviceCallback;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ConfigResult;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.command.protocol.BleCommand;

import java.util.List;

class PairingCallback extends com.calrovia.ble.core.DeviceCallback {

    /**
     * The owning manager. Every callback reads its handler, its callback registry, its pairing
     * commands or its pairingDevices.
     */
    final PairingManager manager;

    PairingCallback(PairingManager pairingManager) {
        this.manager = pairingManager;
    }

    @Override
    public void onDeviceStatus(LsDeviceInfo ldi, int deviceConnectionState) {
        // Devices on this protocol take the MAC address without colons as their id
        if (ldi != null && ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString()
                .equalsIgnoreCase(ldi.getProtocolType())) {
            if (ldi.getMacAddress() != null) {
                ldi.setDeviceId(
                        ldi.getMacAddress()
                                .replace(":",
                                        ""));
            }
        }
        // arg1 8 marks a status event and arg2 carries the connection state. ldi may be null here;
        // it is passed on as it is.
        Message msg = manager.handler.obtainMessage();
        msg.obj = ldi;
        msg.arg1 = 8;
        msg.arg2 = deviceConnectionState;
        manager.handler.sendMessage(msg);
    }

    @Override
    public void onReportData(String mac, CommandType2 measureMode) {
        Message msg = manager.handler.obtainMessage();
        // The MAC and mode travel in a Bundle rather than in obj. measureMode must not be null,
        // since getValue is called on it.
        Bundle bundle = new Bundle();
        bundle.putString("deviceMac", mac);
        bundle.putInt("pairingMode", measureMode.getValue());
        msg.setData(bundle);
        msg.arg1 = 20;
        manager.handler.sendMessage(msg);
    }

    @Override
    public void onListData(String mac, List revisionList) {
        // The MAC and the list are wrapped in one DeviceMessage so that a single obj carries both.
        DeviceMessage msg = new DeviceMessage();
        msg.setMacAddress(mac);
        msg.setDataList(revisionList);
        Message m = manager.handler.obtainMessage();
        m.obj = msg;
        m.arg1 = 9;
        manager.handler.sendMessage(m);
    }

    @Override
    public void onDataSynced(LsDeviceInfo ldi, ConfigResult dataTransferResult, int deviceConnectionState) {
        // Without ldi there is no MAC to look up, so no callback is removed and the session state
        // is left unchanged.
        if (ldi == null) {
            String msg = "failed to callback device config results....";
            manager.printLog(manager.buildDeviceLog(null, msg, LogMessageType.Warning_Message, null, true));
            return;
        }
        DeviceCallback deviceCallback = manager.getDeviceCallback(ldi.getMacAddress());
        if (deviceCallback == null) {
            manager.printLog(manager.buildLog("failed to callback config results,is null...", 1));
        } else {
            // Only CONFIG_SUCCESS is reported as true; any other result is reported as false.
            deviceCallback.onResult(ldi, dataTransferResult == ConfigResult.CONFIG_SUCCESS,
                    deviceConnectionState);
        }
        // After the result the device is fully released, so a later result for the same MAC finds
        // no callback and only logs.
        manager.removeDeviceCallback(ldi.getMacAddress());
        BleCommand bleCommand = manager.getPairingCommand(ldi.getMacAddress());
        if (bleCommand != null) {
            bleCommand.stop();
        }
        manager.pairingDevices.remove(ldi.getMacAddress());
        // With two devices pairing, the first result leaves one in the set and the state is kept;
        // the second result sets FREE.
        if (manager.pairingDevices == null || manager.pairingDevices.size() == 0) manager.setSessionState(SessionState.FREE, "on paired results");
    }

    @Override
    public void onDeviceConfig(LsDeviceInfo ldi, String configCommandType, UserInfo userInfo) {
        if (ldi == null) {
            String msg = "failed to handle user info update result,is null...";
            manager.printLog(manager.buildDeviceLog(null, msg, LogMessageType.Warning_Message, null, true));
        } else {
            String msg = "update device user info=" + userInfo + " in pairing mode; success!";
            manager.printLog(manager.buildDeviceLog(ldi.getMacAddress(), msg, LogMessageType.Push_Message, null, true));
            DeviceMessage msg2 = new DeviceMessage();
            msg2.setDeviceInfo(ldi);
            msg2.setUserInfo(userInfo);
            // The user info goes into the shared PedometerCache before the message is sent, so it
            // is already stored when the handler runs.
            PedometerCache.getInstance().setUserInfo(userInfo);
            Message m = manager.handler.obtainMessage();
            m.obj = msg2;
            m.arg1 = 12;
            manager.handler.sendMessage(m);
        }
    }

    @Override
    public void onRequestStatus(String mac, ConfigInfo configInfo, int status) {
        DeviceCallback d = manager.getDeviceCallback(mac);
        if (d != null) {
            // Only CLEAR_USER_RECORDS and UPDATE_DEVICE_UNIT are reported, through onCode and
            // onErrorCode. Any other ConfigInfo gets no report but still triggers the cleanup
            // below.
            if (ConfigInfo.CLEAR_USER_RECORDS == configInfo) {
                d.onCode(mac, status);
            } else if (ConfigInfo.UPDATE_DEVICE_UNIT == configInfo) {
                d.onErrorCode(mac, status);
            }
            manager.removeDeviceCallback(mac);
            BleCommand command = manager.getPairingCommand(mac);
            if (command != null) {
                command.stop();
                // Unlike in onDataSynced, the device leaves pairingDevices only when a pairing
                // command exists for it.
                manager.pairingDevices.remove(mac);
            }
        } else manager.printLog(manager.buildLog("failed to return paired results,is null...", 1));
        // This runs even when no callback was found, so the session can still go back to FREE.
        if (manager.pairingDevices == null || manager.pairingDevices.size() == 0) manager.setSessionState(SessionState.FREE, "on paired results");
    }

    @Override
    public void onDisconnected(String mac) {
        // Disconnect, RSSI and loss events do no cleanup here. They only forward the MAC or device
        // info under their own arg1 code.
        Message msg = manager.handler.obtainMessage();
        msg.obj = mac;
        msg.arg1 = 21;
        manager.handler.sendMessage(msg);
    }

    @Override
    public void onDeviceRssi(LsDeviceInfo ldi, int rssi) {
        Message m = manager.handler.obtainMessage();
        m.obj = ldi;
        m.arg1 = 22;
        // The RSSI value rides in arg2 next to the device info in obj.
        m.arg2 = rssi;
        manager.handler.sendMessage(m);
    }

    @Override
    public void onDeviceLost(String deviceMac) {
        Message m = manager.handler.obtainMessage();
        m.obj = deviceMac;
        m.arg1 = 23;
        manager.handler.sendMessage(m);
    }
}
