/*
 * Builds the ordered step lists that drive each device conversation: data sync, pairing, unbind,
 * Wi-Fi setup, firmware upgrade and single-setting writes. Each list is a LinkedList queue of
 * FlowStep objects, where each step pairs a DfuStep with optional payload bytes. The two public
 * dispatchers choose a builder by comparing the device's protocol type string, case-insensitively,
 * with ProtocolType names, and return null when the type is missing or matches none. A queue hands
 * steps out in the order they were added, so the sequence of add calls is the protocol itself.
 * Payloads built from user settings are read from the PedometerCache singleton while the queue is
 * being built, and a step whose setting is absent is left out of the queue.
 */
package com.calrovia.ble.command.protocol;

import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.VibrationVoice;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.util.ByteUtils;

import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * Collection of protocol stacks
 */
public final class ProtocolStacks {
    /**
     * Only static builders live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private ProtocolStacks() {}

    /**
     * get device data sync protocol stack
     * 
     * @param deviceInfo
     */
    public static Queue getDataSyncQueue(LsDeviceInfo deviceInfo) {
        // Starts as null so that both the invalid-input exit and an unmatched protocol type return
        // null. Callers must check for null before polling the result.
        Queue broadcastFlowTaskQueue = null;
        // Requires a non-null device with a non-empty protocol type string. Every private builder
        // reached below can rely on this, including the ones that call deviceInfo.getDeviceType()
        // directly.
        if (deviceInfo == null || deviceInfo.getProtocolType() == null
                || deviceInfo.getProtocolType().length() == 0) {
            // Logs at level 1 and returns the null held in broadcastFlowTaskQueue. No exception is
            // thrown, so an invalid device is reported only through the log and the null result.
            DeviceLogger.log(null, "failed to get data sync protocol stack,info invalid...",1);
            return broadcastFlowTaskQueue;
        }
        // The raw string is compared with each enum's toString() using equalsIgnoreCase. For
        // example, "a3_1" picks the A3_1 branch exactly as "A3_1" would.
        String protocolType = deviceInfo.getProtocolType();
        if (ProtocolType.A2.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue = getA2SyncQueue(deviceInfo);
        } else if (ProtocolType.A3.toString().equalsIgnoreCase(protocolType)) {
            // A3 and A3_1 have separate sync builders. A3 writes user info before the UTC time,
            // while A3_1 adds a broadcast-id step and writes UTC time before user info.
            broadcastFlowTaskQueue = getA3SyncQueue(deviceInfo);
        } else if (ProtocolType.A3_1.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue = getA3_1SyncQueue(deviceInfo);
        } else if (ProtocolType.A3_3.toString().equalsIgnoreCase(protocolType)) {
            // The A3_3 and A5 builders take no device argument because none of their steps carry
            // per-user payloads.
            broadcastFlowTaskQueue = getA3_3SyncQueue();
        } else if (ProtocolType.A5.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue = getA5SyncQueue();
        } else if (ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(
                protocolType)
                || ProtocolType.WECHAT_WEIGHT_SCALE.toString()
                        .equalsIgnoreCase(protocolType)
                || ProtocolType.WECHAT_CALL_PEDOMETER.toString()
                        .equalsIgnoreCase(protocolType)
                || ProtocolType.WECHAT_GLUCOSE_METER.toString()
                        .equalsIgnoreCase(protocolType)) {
            // All four WeChat protocol types share one sync queue, so a change to
            // getWechatSyncQueue affects each of them.
            broadcastFlowTaskQueue = getWechatSyncQueue();
        } else if (ProtocolType.KITCHEN_PROTOCOL.toString().equalsIgnoreCase(
                protocolType)) {
            broadcastFlowTaskQueue = getKitchenScaleSyncQueue();
        } else if (ProtocolType.GENERIC_FAT.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue =getGenericFatSyncQueue();
        } else if (ProtocolType.A6.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue=getA6SyncQueue();
        } else if (ProtocolType.STANDARD.toString().equalsIgnoreCase(protocolType)) {
            // Any protocol type not matched above leaves the queue null, and the method returns
            // null rather than an empty queue.
            broadcastFlowTaskQueue=getStandardSyncQueue();
        }

        return broadcastFlowTaskQueue;
    }

    /**
     * get device pairing protocol stack
     * 
     * @param deviceInfo
     */
    public static Queue getPairingQueue(LsDeviceInfo deviceInfo) {
        Queue broadcastFlowTaskQueue = null;
        // Uses the same validity guard as the sync dispatcher: a null device, or a null or empty
        // protocol type, gives null and a log entry.
        if (deviceInfo == null || deviceInfo.getProtocolType() == null
                || deviceInfo.getProtocolType().length() == 0) {
            DeviceLogger.log(null,
                    "failed to get device pairing protocol stack,info invalid...",1);
            return broadcastFlowTaskQueue;
        }
        String protocolType = deviceInfo.getProtocolType();
        // Only A2, the three A3 variants, A5 and A6 have pairing flows. WeChat, kitchen, generic
        // fat and standard devices get null from this method.
        if (ProtocolType.A2.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue = getA2PairingQueue(deviceInfo);
        } else if (ProtocolType.A3.toString().equalsIgnoreCase(protocolType)
                || ProtocolType.A3_1.toString().equalsIgnoreCase(protocolType)
                || ProtocolType.A3_3.toString().equalsIgnoreCase(protocolType)) {
            // A3, A3_1 and A3_3 are paired with one shared queue, even though each has its own
            // sync queue.
            broadcastFlowTaskQueue = getA3PairingQueue(deviceInfo);
        } else if (ProtocolType.A5.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue = getA5PairingQueue(deviceInfo);
        } else if (ProtocolType.A6.toString().equalsIgnoreCase(protocolType)) {
            broadcastFlowTaskQueue = getA6PairingQueue(deviceInfo);
        }

        // Null here means either invalid input or a protocol with no pairing flow; the two cases
        // are told apart only by the log line.
        return broadcastFlowTaskQueue;
    }

    /**
     * get protocol stack for an already connected device, by protocol type;
     * null for other protocol types
     * 
     * @param protocolType
     */
    public static Queue getQueueForConnectedDevice(ProtocolType protocolType) {
        Queue broadcastFlowTaskQueue;
        // Enum values are compared by identity, so a null argument falls through to the final else
        // and returns null. None of these queues starts with CONNECT_DEVICE, because the link is
        // expected to be up already.
        if (ProtocolType.WECHAT_PEDOMETER == protocolType) {
            broadcastFlowTaskQueue = new LinkedList<FlowStep>();
            FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
            FlowStep setIndicateStep = new FlowStep(
                    DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
            // The WeChat auth response is queued before the init response, which matches the order
            // used by getWechatSyncQueue.
            FlowStep sendAuthResponseStep=new FlowStep(DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT, null);
            FlowStep sendAuthInitResponseStep=new FlowStep(DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT, null);
            FlowStep greceiveDataDevice = new FlowStep(
                    DfuStep.WAITING_TO_RECEIVE_DATA,null);
            broadcastFlowTaskQueue.add(readDeviceInfoStep);
            broadcastFlowTaskQueue.add(setIndicateStep);
            broadcastFlowTaskQueue.add(sendAuthResponseStep);
            broadcastFlowTaskQueue.add(sendAuthInitResponseStep);
            broadcastFlowTaskQueue.add(greceiveDataDevice);
        } else if (ProtocolType.WECHAT_CALL_PEDOMETER == protocolType) {
            broadcastFlowTaskQueue = new LinkedList<FlowStep>();
            FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
            FlowStep setIndicateStep = new FlowStep(
                    DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
            FlowStep waitCallMessageStep = new FlowStep(
                    DfuStep.WAITING_TO_SEND_CALL_MESSAGE, null);
            broadcastFlowTaskQueue.add(readDeviceInfoStep);
            broadcastFlowTaskQueue.add(setIndicateStep);
            broadcastFlowTaskQueue.add(waitCallMessageStep);
        } else if (ProtocolType.A5 == protocolType) {
            broadcastFlowTaskQueue = new LinkedList<FlowStep>();
            FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
            FlowStep setIndicateStep = new FlowStep(
                    DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
            FlowStep writeAuthResponseStep = new FlowStep(DfuStep.WRITE_AUTH_RESPONSE, null);
            FlowStep greceiveDataDevice = new FlowStep(
                    DfuStep.WAITING_TO_RECEIVE_DATA,null);
            broadcastFlowTaskQueue.add(readDeviceInfoStep);
            broadcastFlowTaskQueue.add(setIndicateStep);
            broadcastFlowTaskQueue.add(writeAuthResponseStep);
            broadcastFlowTaskQueue.add(greceiveDataDevice);
        } else {
            // Any other protocol type, or null, produces no queue.
            broadcastFlowTaskQueue = null;
        }
        return broadcastFlowTaskQueue;
    }

    /**
     * 获取 Wifi 配板任务队列
     * 
     * @param wifiName
     * @param wifiPassword
     */
    public static Queue getWifiConfigQueue(String wifiName, String wifiPassword) {
        Queue broadcastFlowTaskQueue = null;
        // The null assignment on the previous line is replaced at once, so this method always
        // returns a five-step queue.
        broadcastFlowTaskQueue = new LinkedList<FlowStep>();
        // connect device
        FlowStep connectionStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep setIndicateStep = new FlowStep(
                DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeWifiName = new FlowStep(DfuStep.WRITE_WIFI_SSID, null);
        FlowStep writeWifiPassword = new FlowStep(DfuStep.WRITE_WIFI_PASSWORD,
                null);
        FlowStep disconnect = new FlowStep(DfuStep.WAITING_FOR_DISCONNECT,null);
        // The SSID and password are turned into bytes while the queue is built, so the steps carry
        // the values passed at call time. Name and password are converted with different second
        // arguments, 1 and 2.
        byte[] wifiName_data = ByteUtils.toCommandBytes(wifiName, 1);
        writeWifiName.setData(wifiName_data);
        byte[] wifiPassword_data = ByteUtils.toCommandBytes(wifiPassword, 2);
        writeWifiPassword.setData(wifiPassword_data);
        // Connect, enable indications, write the SSID, write the password, then wait for the
        // device to drop the link. The password is always sent after the name.
        broadcastFlowTaskQueue.add(connectionStep);
        broadcastFlowTaskQueue.add(setIndicateStep);
        broadcastFlowTaskQueue.add(writeWifiName);
        broadcastFlowTaskQueue.add(writeWifiPassword);
        // The flow ends by waiting for a disconnect instead of writing a disconnect command.
        broadcastFlowTaskQueue.add(disconnect);
        return broadcastFlowTaskQueue;
    }
    
    /**
     * Builds the ten-step firmware update flow: connect, enable indications, then start,
     * image-size, init and receive-image commands, the file data, validation, activate-and-reset,
     * and finally a wait for device data. No step carries a payload when built.
     */
    public static Queue getDfuUpgradeQueue() {
        Queue broadcastFlowTaskQueue = null;
        broadcastFlowTaskQueue = new LinkedList<FlowStep>();
        // connect device
        FlowStep connectionStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep setIndicateStep = new FlowStep(
                DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeStartDfuStep = new FlowStep(
                DfuStep.WRITE_START_DFU_COMMAND, null);
        FlowStep writeImageSizeStep = new FlowStep(
                DfuStep.WRITE_IMAGE_SIZE_COMMAND, null);
        FlowStep writeInitDfuStep = new FlowStep(
                DfuStep.WRITE_INIT_DFU_COMMAND, null);
        FlowStep writeReceiveFirmwareImageStep = new FlowStep(
                DfuStep.WRITE_RECEIVE_FIRMWARE_IMAGE_COMMAND, null);
        FlowStep writeValidateFirmwareStep = new FlowStep(
                DfuStep.WRITE_VALIDATE_FIRMWARE_COMMAND, null);
        FlowStep writeActiveAndResetOfsStep = new FlowStep(
                DfuStep.WRITE_ACTIVATE_AND_RESET_COMMAND, null);
        FlowStep writeFileDataStep = new FlowStep(
                DfuStep.WRITE_FILE_DATA_TO_DEVICE, null);
        FlowStep greceiveDataDevice = new FlowStep(
                DfuStep.WAITING_TO_RECEIVE_DATA,null);
        broadcastFlowTaskQueue.add(connectionStep);
        broadcastFlowTaskQueue.add(setIndicateStep);
        broadcastFlowTaskQueue.add(writeStartDfuStep);
        broadcastFlowTaskQueue.add(writeImageSizeStep);
        broadcastFlowTaskQueue.add(writeInitDfuStep);
        broadcastFlowTaskQueue.add(writeReceiveFirmwareImageStep);
        // The file data step was created after the validate and reset steps, but it is added here,
        // right after the receive-image command and before validation. The order of add calls sets
        // execution order, not the order of construction.
        broadcastFlowTaskQueue.add(writeFileDataStep);
        broadcastFlowTaskQueue.add(writeValidateFirmwareStep);
        broadcastFlowTaskQueue.add(writeActiveAndResetOfsStep);
        broadcastFlowTaskQueue.add(greceiveDataDevice);
        return broadcastFlowTaskQueue;
    }
    
    /**
     * A four-step flow that only puts the device into upgrade mode and then waits for its reply.
     * Unlike the other upgrade queues, it sends no header or file data.
     */
    public static Queue getUpgradeModeQueue() {
        Queue broadcastFlowTaskQueue = null;
        broadcastFlowTaskQueue = new LinkedList<FlowStep>();
        // connect device
        FlowStep connectionStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep setIndicateStep = new FlowStep(
                DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeFileHeaderStep = new FlowStep(
                DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE, null);
        FlowStep writeFileDataStep = new FlowStep(
                DfuStep.WAITING_TO_RECEIVE_DATA,null);
        broadcastFlowTaskQueue.add(connectionStep);
        broadcastFlowTaskQueue.add(setIndicateStep);
        broadcastFlowTaskQueue.add(writeFileHeaderStep);
        broadcastFlowTaskQueue.add(writeFileDataStep);
        return broadcastFlowTaskQueue;
    }
    
    /**
     * The WeChat upgrade inserts a WeChat auth response between enabling indications and entering
     * upgrade mode. The rest matches getUpgradeQueue: header, file data, verify, download
     * complete, upgrading notice, then the wait.
     */
    public static Queue getWechatUpgradeQueue() {
        Queue broadcastFlowTaskQueue = null;
        broadcastFlowTaskQueue = new LinkedList<FlowStep>();
        // connect device
        FlowStep connectionStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep setIndicateStep = new FlowStep(
                DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep sendAuthResponseStep=new FlowStep(DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT, null);
        FlowStep writeFileHeaderStep = new FlowStep(
                DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE, null);
        FlowStep writeUpgradeFileHeaderStep=new FlowStep(DfuStep.WRITE_UPGRADE_FILE_HEADER, null);
        FlowStep writeFileDataStep = new FlowStep(
                DfuStep.WRITE_FILE_DATA_TO_DEVICE,null);
        FlowStep writeStartVerifyStep=new FlowStep(DfuStep.WRITE_START_VERIFY_COMMAND, null);
        FlowStep writeFileDownloadCompleteStep=new FlowStep(DfuStep.WRITE_FILE_DOWNLOAD_COMPLETE_COMMAND,null);
        FlowStep writeNotifyUpgradingStep=new FlowStep(DfuStep.WRITE_START_UPGRADING_NOTIFY_COMMAND,null);
        FlowStep greceiveDataDevice = new FlowStep(
                DfuStep.WAITING_TO_RECEIVE_DATA,null);
        broadcastFlowTaskQueue.add(connectionStep);
        broadcastFlowTaskQueue.add(setIndicateStep);
        // Authentication has to come before the upgrade-mode write; moving it later would send
        // upgrade commands on a link that is not yet authenticated by this flow.
        broadcastFlowTaskQueue.add(sendAuthResponseStep);
        broadcastFlowTaskQueue.add(writeFileHeaderStep);
        broadcastFlowTaskQueue.add(writeUpgradeFileHeaderStep);
        broadcastFlowTaskQueue.add(writeFileDataStep);
        broadcastFlowTaskQueue.add(writeStartVerifyStep);
        broadcastFlowTaskQueue.add(writeFileDownloadCompleteStep);
        broadcastFlowTaskQueue.add(writeNotifyUpgradingStep);
        broadcastFlowTaskQueue.add(greceiveDataDevice);
        return broadcastFlowTaskQueue;
    }

    /**
     * upgrade protocol without indicate and auth steps
     */
    public static Queue getUpgradeQueue() {
        Queue broadcastFlowTaskQueue = null;
        broadcastFlowTaskQueue = new LinkedList<FlowStep>();
        // connect device
        FlowStep connectionStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep writeFileHeaderStep = new FlowStep(
                DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE, null);
        FlowStep writeUpgradeFileHeaderStep=new FlowStep(DfuStep.WRITE_UPGRADE_FILE_HEADER, null);
        FlowStep writeFileDataStep = new FlowStep(
                DfuStep.WRITE_FILE_DATA_TO_DEVICE,null);
        FlowStep writeStartVerifyStep=new FlowStep(DfuStep.WRITE_START_VERIFY_COMMAND, null);
        FlowStep writeFileDownloadCompleteStep=new FlowStep(DfuStep.WRITE_FILE_DOWNLOAD_COMPLETE_COMMAND,null);
        FlowStep writeNotifyUpgradingStep=new FlowStep(DfuStep.WRITE_START_UPGRADING_NOTIFY_COMMAND,null);
        FlowStep greceiveDataDevice = new FlowStep(
                DfuStep.WAITING_TO_RECEIVE_DATA,null);
        broadcastFlowTaskQueue.add(connectionStep);
        // After connecting, this queue goes straight to the upgrade-mode write, so there is no
        // step that sets indications or notifications.
        broadcastFlowTaskQueue.add(writeFileHeaderStep);
        broadcastFlowTaskQueue.add(writeUpgradeFileHeaderStep);
        broadcastFlowTaskQueue.add(writeFileDataStep);
        broadcastFlowTaskQueue.add(writeStartVerifyStep);
        broadcastFlowTaskQueue.add(writeFileDownloadCompleteStep);
        broadcastFlowTaskQueue.add(writeNotifyUpgradingStep);
        broadcastFlowTaskQueue.add(greceiveDataDevice);
        return broadcastFlowTaskQueue;
    }

    /**
     * device unbind protocol
     * 
     * @param deviceInfo
     */
    public static Queue getUnbindQueue(LsDeviceInfo deviceInfo) {
        // The device argument is not read; every unbind queue has the same ten steps. Only the
        // disconnect step carries bytes at build time.
        Queue unbindQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep featureInfoStep = new FlowStep(DfuStep.READ_FEATURE_INFO, null);
        FlowStep writeIndicateStep = new FlowStep(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep receiveAuthStep = new FlowStep(DfuStep.RECEIVE_AUTH, null);
        FlowStep writeAuthResponseStep = new FlowStep(DfuStep.WRITE_AUTH_RESPONSE, null);
        FlowStep writeUnbindNoticeStep = new FlowStep(DfuStep.WRITE_UNBIND_NOTICE, null);
        FlowStep receiveUnbindResultStep = new FlowStep(DfuStep.RECEIVE_UNBIND_RESULT, null);
        FlowStep requestUnbindStateStep = new FlowStep(DfuStep.REQUEST_UNBIND_STATE, null);
        // The disconnect command bytes come from CommandBuilder when the queue is built, not when
        // the step runs.
        FlowStep writeDisconnectStep = new FlowStep(DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());

        unbindQueue.add(connectStateCheckStep);
        unbindQueue.add(readDeviceInfoStep);
        unbindQueue.add(featureInfoStep);
        unbindQueue.add(writeIndicateStep);
        unbindQueue.add(receiveAuthStep);
        unbindQueue.add(writeAuthResponseStep);
        // The unbind-state request is added before the unbind notice, even though it was declared
        // after it. The device is asked for its state first, then told to unbind, then its result
        // is read.
        unbindQueue.add(requestUnbindStateStep);
        unbindQueue.add(writeUnbindNoticeStep);
        unbindQueue.add(receiveUnbindResultStep);
        unbindQueue.add(writeDisconnectStep);
        return unbindQueue;
    }

    /**
     * A2 protocol data sync
     */
    private static Queue getA2SyncQueue(LsDeviceInfo deviceInfo) {
        // A2 sync: connect, enable notifications, receive a random number, answer with the XOR
        // result, write UTC time, then any configured settings, and finally disconnect and process
        // the uploaded results.
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep setNotifyStep = new FlowStep(
                DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receiveRandomNumberStep = new FlowStep(
                DfuStep.RECEIVE_RANDOM_NUMBER, null);
        FlowStep writeXorDataStep = new FlowStep(DfuStep.WRITE_XOR_RESULTS,
                null);
        // The UTC time command is built once, when this queue is created. If the queue is held
        // before running, the bytes reflect the build moment.
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME,
                CommandBuilder.getUtcTimeCommand());
        FlowStep writeDisconnectStep = new FlowStep(
                DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());
        FlowStep receiveSyncDataStep = new FlowStep(
                DfuStep.PROCESSING_UPLOADED_RESULTS, null);
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(setNotifyStep);
        syncQueue.add(receiveRandomNumberStep);
        syncQueue.add(writeXorDataStep);
        syncQueue.add(writeUTCTimeStep);
        // All three payloads are looked up with the SYNCING status. Each helper returns null
        // unless both the cached setting and the matching device type are present.
        byte[]userInfoBytes=getUserInfoBytes(deviceInfo,ConnectStatus.SYNCING);
        byte[]alarmClockBytes=getAlarmClockBytes(deviceInfo,ConnectStatus.SYNCING);
        byte[]vibrationVoiceBytes=getVibrationVoiceBytes(deviceInfo,ConnectStatus.SYNCING);
        // The alarm step is added first, then user info, then the vibration setting. Each is added
        // only if its bytes are non-null, so the queue length varies between 7 and 10 steps before
        // any pedometer config steps.
        if(alarmClockBytes!=null){
        	  FlowStep writeAlarmClockStep=new FlowStep(DfuStep.WRITE_ALARM_CLOCK, alarmClockBytes);
              syncQueue.add(writeAlarmClockStep);
        }
        if(userInfoBytes!=null){
        	FlowStep writeUserInfoStep=new FlowStep(DfuStep.WRITE_USER_INFO, userInfoBytes);
            syncQueue.add(writeUserInfoStep);
        }
        if(vibrationVoiceBytes!=null){
        	FlowStep vibrationVoiceStep=new FlowStep(DfuStep.WRITE_VIBRATION_VOICE, vibrationVoiceBytes);
            syncQueue.add(vibrationVoiceStep);
        }
        // For device type "04", pedometer config writes are appended after the settings above. For
        // example, with a cached alarm and two non-null configs, the queue becomes connect,
        // notify, random, XOR, UTC, alarm, two config writes, the done step, disconnect and
        // processing.
        if ("04".equals(deviceInfo.getDeviceType())){
        	addPedometerConfigSteps(deviceInfo,syncQueue);
        }
        // The disconnect always comes after every write step. The processing step is last, so
        // uploaded results are handled only after the link is closed.
        syncQueue.add(writeDisconnectStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
    }

    /**
     * A3 protocol data sync
     */
    private static Queue getA3SyncQueue(LsDeviceInfo deviceInfo) {
        // A3 sync has no alarm, vibration or pedometer steps. Only user info is optional.
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep setNotifyStep = new FlowStep(
                DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receiveRandomNumberStep = new FlowStep(
                DfuStep.RECEIVE_RANDOM_NUMBER, null);
        FlowStep writeXorDataStep = new FlowStep(DfuStep.WRITE_XOR_RESULTS,
                null);
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME,
                CommandBuilder.getUtcTimeCommand());
        FlowStep writeDisconnectStep = new FlowStep(
                DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());
        FlowStep receiveSyncDataStep = new FlowStep(
                DfuStep.PROCESSING_UPLOADED_RESULTS, null);
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(setNotifyStep);
        syncQueue.add(receiveRandomNumberStep);
        syncQueue.add(writeXorDataStep);
        // Unlike A2 and A3_1, user info is written before the UTC time here. If getUserInfoBytes
        // returns null, the queue has seven steps.
        byte[]userInfoBytes=getUserInfoBytes(deviceInfo,ConnectStatus.SYNCING);
        if(userInfoBytes!=null){
        	FlowStep writeUserInfoStep=new FlowStep(DfuStep.WRITE_USER_INFO, userInfoBytes);
            syncQueue.add(writeUserInfoStep);
        }
        syncQueue.add(writeUTCTimeStep);
        syncQueue.add(writeDisconnectStep);
        syncQueue.add(receiveSyncDataStep);
      
        return syncQueue;
    }
    /**
     * A3_1 protocol data sync
     */
    private static Queue getA3_1SyncQueue(LsDeviceInfo deviceInfo) {
        // A3_1 sync matches A3 but inserts a broadcast-id write after the XOR answer and writes
        // UTC time before the optional user info.
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep setNotifyStep = new FlowStep(
                DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receiveRandomNumberStep = new FlowStep(
                DfuStep.RECEIVE_RANDOM_NUMBER, null);
        FlowStep writeXorDataStep = new FlowStep(DfuStep.WRITE_XOR_RESULTS,
                null);
        // The broadcast-id step is built with null data, so any payload for it must come from
        // wherever the step is carried out.
        FlowStep writeBroadcastId = new FlowStep(DfuStep.WRITE_BROADCAST_ID_ON_SYNC,
                null);
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME,
                CommandBuilder.getUtcTimeCommand());
        FlowStep writeDisconnectStep = new FlowStep(
                DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());
        FlowStep receiveSyncDataStep = new FlowStep(
                DfuStep.PROCESSING_UPLOADED_RESULTS, null);
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(setNotifyStep);
        syncQueue.add(receiveRandomNumberStep);
        syncQueue.add(writeXorDataStep);
        syncQueue.add(writeBroadcastId);
        syncQueue.add(writeUTCTimeStep);
        byte[]userInfoBytes=getUserInfoBytes(deviceInfo,ConnectStatus.SYNCING);
        if(userInfoBytes!=null){
        	FlowStep writeUserInfoStep=new FlowStep(DfuStep.WRITE_USER_INFO, userInfoBytes);
            syncQueue.add(writeUserInfoStep);
        }
        syncQueue.add(writeDisconnectStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
    }
    
    /**
     * A3_3 protocol data sync
     */
    private static Queue getA3_3SyncQueue() {
        // A3_3 sync takes no device data and always has exactly eight steps.
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep setNotifyStep = new FlowStep(
                DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receiveRandomNumberStep = new FlowStep(
                DfuStep.RECEIVE_RANDOM_NUMBER, null);
        FlowStep writeXorDataStep = new FlowStep(DfuStep.WRITE_XOR_RESULTS,
                null);
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME,
                CommandBuilder.getUtcTimeCommand());
        FlowStep setMeasureMode=new FlowStep(DfuStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE,null);
        FlowStep writeDisconnectStep = new FlowStep(
                DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());
        FlowStep receiveSyncDataStep = new FlowStep(
                DfuStep.PROCESSING_UPLOADED_RESULTS, null);
        syncQueue.add(connectStateCheckStep);
        // start measure command is written right after connecting
        syncQueue.add(setMeasureMode);
        syncQueue.add(setNotifyStep);
        syncQueue.add(receiveRandomNumberStep);
        syncQueue.add(writeXorDataStep);
        syncQueue.add(writeUTCTimeStep);
        syncQueue.add(writeDisconnectStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
    }
    /**
     * A5 protocol data sync
     */
    private static Queue getA5SyncQueue() {
        // A5 sync reads device info, enables indications and sends an auth response, then waits
        // for data. It has no disconnect step, so the link stays open while data arrives.
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep writeNotifyStep = new FlowStep(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeAuthResponseStep = new FlowStep(DfuStep.WRITE_AUTH_RESPONSE, null);
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.WAITING_TO_RECEIVE_DATA, null);

        syncQueue.add(connectStateCheckStep);
        syncQueue.add(readDeviceInfoStep);
        syncQueue.add(writeNotifyStep);
        syncQueue.add(writeAuthResponseStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
    }
    /**
     * WeChat protocol data sync
     */
    private static Queue getWechatSyncQueue() {
        // WeChat sync follows the A5 pattern but uses the WeChat auth response followed by the
        // WeChat init response. It also ends waiting for data with no disconnect.
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep writeNotifyStep = new FlowStep(
                DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeAuthResponseStep = new FlowStep(
                DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT, null);
        FlowStep writeInitResponseStep = new FlowStep(
                DfuStep.WRITE_INIT_RESPONSE_FOR_WECHAT, null);
        FlowStep receiveSyncDataStep = new FlowStep(
                DfuStep.WAITING_TO_RECEIVE_DATA, null);
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(readDeviceInfoStep);
        syncQueue.add(writeNotifyStep);
        syncQueue.add(writeAuthResponseStep);
        syncQueue.add(writeInitResponseStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
    }
    
    /**
     * Kitchen scale sync has four steps and no auth or time write. Results are processed once the
     * operating notify step finishes.
     */
    private static Queue getKitchenScaleSyncQueue() {
        Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        // read operating code and set notifies for operating
        FlowStep operatingSetNotifyStep = new FlowStep(DfuStep.OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE, null);
        // Operation after reception when reading data is completed
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.PROCESSING_UPLOADED_RESULTS, null);
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(readDeviceInfoStep);
        syncQueue.add(operatingSetNotifyStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
    }
    
    /**
     * get A2 device pairing protocol
     */
    private static Queue getA2PairingQueue(LsDeviceInfo deviceInfo) {
        // A2 pairing: after notifications are enabled, the device's password is received and
        // answered with a broadcast-id write. The random-number/XOR exchange and UTC time follow,
        // then the same optional settings as A2 sync, looked up with the PAIRING status.
        Queue bindQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep setNotifyStep = new FlowStep(DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receiveRandomNumberCheckStep = new FlowStep(DfuStep.RECEIVE_PASSWORD, null);
        // buildRandomKeyPacket is called once per queue, so every run of this queue sends the
        // packet built at construction.
        FlowStep writeBroadcastId = new FlowStep(DfuStep.WRITE_BROADCAST_ID, CommandBuilder.buildRandomKeyPacket());
        FlowStep receiveRandomNumberStep = new FlowStep(DfuStep.RECEIVE_RANDOM_NUMBER, null);
        FlowStep writeXordDataStep = new FlowStep(DfuStep.WRITE_XOR_RESULTS, null);
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME, CommandBuilder.getUtcTimeCommand());
        FlowStep writeDisconnectStep = new FlowStep(DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.PROCESSING_PAIRED_RESULTS, null);
        bindQueue.add(connectStateCheckStep);
        bindQueue.add(readDeviceInfoStep);
        bindQueue.add(setNotifyStep);
        bindQueue.add(receiveRandomNumberCheckStep);
        bindQueue.add(writeBroadcastId);
        bindQueue.add(receiveRandomNumberStep);
        bindQueue.add(writeXordDataStep);
        bindQueue.add(writeUTCTimeStep);
        // These lookups use PAIRING, so the cache may return different settings than during sync.
        // The pedometer config steps added below read the cache with SYNCING regardless.
        byte[]userInfoBytes=getUserInfoBytes(deviceInfo,ConnectStatus.PAIRING);
        byte[]alarmClockBytes=getAlarmClockBytes(deviceInfo,ConnectStatus.PAIRING);
        byte[]vibrationVoiceBytes=getVibrationVoiceBytes(deviceInfo,ConnectStatus.PAIRING);
        if(alarmClockBytes!=null){
        	  FlowStep writeAlarmClockStep=new FlowStep(DfuStep.WRITE_ALARM_CLOCK, alarmClockBytes);
              bindQueue.add(writeAlarmClockStep);
        }
        if(userInfoBytes!=null){
        	FlowStep writeUserInfoStep=new FlowStep(DfuStep.WRITE_USER_INFO, userInfoBytes);
            bindQueue.add(writeUserInfoStep);
        }
        if(vibrationVoiceBytes!=null){
        	FlowStep vibrationVoiceStep=new FlowStep(DfuStep.WRITE_VIBRATION_VOICE, vibrationVoiceBytes);
        	bindQueue.add(vibrationVoiceStep);
        }
        if ("04".equals(deviceInfo.getDeviceType())){
        	addPedometerConfigSteps(deviceInfo,bindQueue);
        }
        // The queue ends with a disconnect and then PROCESSING_PAIRED_RESULTS instead of the
        // uploaded-results step used by sync.
        bindQueue.add(writeDisconnectStep);
        bindQueue.add(receiveSyncDataStep);
        return bindQueue;
    }

    /**
     * get A3, A3_1 and A3_3 device pairing protocol
     */
    private static Queue getA3PairingQueue(LsDeviceInfo deviceInfo) {
        // Shared pairing flow for the A3 variants. It follows A2 pairing up to the XOR answer,
        // then writes the bound user number before user info and UTC time.
        Queue bindQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep setNotifyStep = new FlowStep(DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receiveRandomNumberCheckStep = new FlowStep(DfuStep.RECEIVE_PASSWORD, null);
        FlowStep writeBroadcastId = new FlowStep(DfuStep.WRITE_BROADCAST_ID, CommandBuilder.buildRandomKeyPacket());
        FlowStep receiveRandomNumberStep = new FlowStep(DfuStep.RECEIVE_RANDOM_NUMBER, null);
        FlowStep writeXordDataStep = new FlowStep(DfuStep.WRITE_XOR_RESULTS, null);
        // The bind-user-number step carries no data at build time.
        FlowStep writeBindUserNumber = new FlowStep(DfuStep.WRITE_BIND_USER_NUMBER, null);
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME, CommandBuilder.getUtcTimeCommand());
        FlowStep writeDisconnectStep = new FlowStep(DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.PROCESSING_PAIRED_RESULTS, null);
        bindQueue.add(connectStateCheckStep);
        bindQueue.add(readDeviceInfoStep);
        bindQueue.add(setNotifyStep);
        bindQueue.add(receiveRandomNumberCheckStep);
        bindQueue.add(writeBroadcastId);
        bindQueue.add(receiveRandomNumberStep);
        bindQueue.add(writeXordDataStep);
        bindQueue.add(writeBindUserNumber);
        byte[]userInfoBytes=getUserInfoBytes(deviceInfo,ConnectStatus.PAIRING);
        // User info is always written during A3 pairing. When the cache has nothing, or the device
        // type is neither "01" nor "02", the fixed fallback array below is sent instead, so the
        // queue always has eleven steps.
        if(userInfoBytes!=null){
        	FlowStep writeUserInfoStep=new FlowStep(DfuStep.WRITE_USER_INFO, userInfoBytes);
            bindQueue.add(writeUserInfoStep);
        }else{
        	// default user info command: 0x51 followed by zero bytes
        	FlowStep writeUserInfoStep=new FlowStep(DfuStep.WRITE_USER_INFO, new byte[]{(byte)0x51,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,(byte)0x00,
        			(byte)0x00,(byte)0x00,(byte)0x00});
        	bindQueue.add(writeUserInfoStep);
        }
        bindQueue.add(writeUTCTimeStep);
        bindQueue.add(writeDisconnectStep);
        bindQueue.add(receiveSyncDataStep);
        return bindQueue;
    }
    
    
    /**
     * Get A5 device pairing protocol
     */
    private static Queue getA5PairingQueue(LsDeviceInfo deviceInfo) {
        // A5 pairing reads the device id rather than full device info. The device argument is not
        // read, and every A5 pairing queue has ten steps.
        Queue bindQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceIdStep = new FlowStep(DfuStep.READ_DEVICE_ID, null);
        FlowStep writeIndicateStep = new FlowStep(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeAuthResponseStep = new FlowStep(DfuStep.WRITE_AUTH_RESPONSE, null);
        // Here the random key packet is attached to the receive-random-number step, while A2 and
        // A3 attach theirs to a broadcast-id write.
        FlowStep receiveRandomNumberCheckStep = new FlowStep(DfuStep.RECEIVE_RANDOM_NUMBER, CommandBuilder.buildRandomKeyPacket());
        FlowStep writeRandomNumberCheckResultStep = new FlowStep(DfuStep.WRITE_RANDOM_NUMBER_CHECK_RESULT, null);
        FlowStep receiveConfirmPairStep = new FlowStep(DfuStep.RECEIVE_CONFIRM_PAIR, null);
        FlowStep writePairConfirmResultStep = new FlowStep(DfuStep.WRITE_PAIR_CONFIRM_RESULT, null);
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.PROCESSING_PAIRED_RESULTS, null);
        FlowStep writeDisconnectStep = new FlowStep(DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());

        bindQueue.add(connectStateCheckStep);
        bindQueue.add(readDeviceIdStep);
        bindQueue.add(writeIndicateStep);
        bindQueue.add(writeAuthResponseStep);
        bindQueue.add(receiveRandomNumberCheckStep);
        bindQueue.add(writeRandomNumberCheckResultStep);
        bindQueue.add(receiveConfirmPairStep);
        bindQueue.add(writePairConfirmResultStep);
        // Paired results are processed before the disconnect is written, the reverse of the A2 and
        // A3 pairing order.
        bindQueue.add(receiveSyncDataStep);
        bindQueue.add(writeDisconnectStep);
        return bindQueue;
    }

    /**
     * Get A6 device pairing protocol
     */
    private static Queue getA6PairingQueue(LsDeviceInfo deviceInfo) {
        // A6 pairing runs device-info and feature reads, enables indications, optionally registers
        // the device, then authenticates, exchanges bind state, writes user info and disconnects.
        Queue bindQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep featureInfoStep = new FlowStep(DfuStep.READ_FEATURE_INFO, null);
        FlowStep writeIndicateStep = new FlowStep(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep receiveAuthStep = new FlowStep(DfuStep.RECEIVE_AUTH, null);
        FlowStep writeAuthResponseStep = new FlowStep(DfuStep.WRITE_AUTH_RESPONSE, null);
        FlowStep requestDeviceId = new FlowStep(DfuStep.REQUEST_DEVICE_ID, null);
        FlowStep writeRegisterStep = new FlowStep(DfuStep.WRITE_REGISTER, null);
        FlowStep receiveRegisterResultStep = new FlowStep(DfuStep.RECEIVE_REGISTER_RESULT, null);
        FlowStep requestBindStateStep = new FlowStep(DfuStep.REQUEST_BIND_STATE, null);
        FlowStep writeBindNoticeStep = new FlowStep(DfuStep.WRITE_BIND_NOTICE, null);
        FlowStep receiveBindResultStep = new FlowStep(DfuStep.RECEIVE_BIND_RESULT, null);
        FlowStep writeUserInfoStep = new FlowStep(DfuStep.WRITE_USER_INFO, null);
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.USER_INFO_CONFIRM, null);
        FlowStep writeDisconnectStep = new FlowStep(DfuStep.WRITE_DISCONNECT, CommandBuilder.getDisconnectCommand());

        bindQueue.add(connectStateCheckStep);
        bindQueue.add(readDeviceInfoStep);
        bindQueue.add(featureInfoStep);
        bindQueue.add(writeIndicateStep);

        // not registered yet
        if (deviceInfo.getRegisterStatus() == 0){
            bindQueue.add(requestDeviceId);
            bindQueue.add(writeRegisterStep);
            bindQueue.add(receiveRegisterResultStep);
        }

        // Registration, when present, must finish before RECEIVE_AUTH, which is why these steps
        // are added after the conditional block.
        bindQueue.add(receiveAuthStep);
        bindQueue.add(writeAuthResponseStep);
        bindQueue.add(requestBindStateStep);
        bindQueue.add(writeBindNoticeStep);
        bindQueue.add(receiveBindResultStep);
        bindQueue.add(writeUserInfoStep);
        bindQueue.add(writeDisconnectStep);
        return bindQueue;
    }

    /**
     * delete user record on the device
     */
    public static Queue getDeleteUserRecordQueue() {
        // Connects, reads device info, enables notifications, receives the password, then writes
        // the delete-user-record command, which is prebuilt by CommandBuilder. It ends waiting for
        // the device to disconnect.
        Queue queue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfo = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep setNotifyStep = new FlowStep(
                DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receivePasswordStep = new FlowStep(
                DfuStep.RECEIVE_PASSWORD, null);
        FlowStep writeUnitStep = new FlowStep(DfuStep.WRITE_DELETE_USER_RECORD,
                CommandBuilder.getDeleteUserRecordCommand());
        FlowStep receiveBackInfoStep = new FlowStep(
                DfuStep.WAITING_FOR_DISCONNECT, null);
        queue.add(connectStateCheckStep);
        queue.add(readDeviceInfo);
        queue.add(setNotifyStep);
        queue.add(receivePasswordStep);
        queue.add(writeUnitStep);
        queue.add(receiveBackInfoStep);
        return queue;
    }

    /**
     * write device unit
     */
    public static Queue getWriteDeviceUnitQueue() {
        // Same prefix as getDeleteUserRecordQueue, but the unit-write step is built with null
        // data. The flow also ends waiting for the device to disconnect instead of writing a
        // disconnect command.
        Queue queue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(
                DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfo = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep setNotifyStep = new FlowStep(
                DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep receivePasswordStep = new FlowStep(
                DfuStep.RECEIVE_PASSWORD, null);
        FlowStep writeUnitStep = new FlowStep(DfuStep.WRITE_DEVICE_UNIT, null);
        FlowStep receiveBackInfoStep = new FlowStep(
                DfuStep.WAITING_FOR_DISCONNECT, null);
        queue.add(connectStateCheckStep);
        queue.add(readDeviceInfo);
        queue.add(setNotifyStep);
        queue.add(receivePasswordStep);
        queue.add(writeUnitStep);
        queue.add(receiveBackInfoStep);
        return queue;
    }
    
	/**
	 * Generic fat sync writes UTC time right after reading device info and before notifications
	 * are enabled. Of the sync flows here, it is the only one where the time write comes ahead of
	 * the notify step.
	 */
	private static Queue getGenericFatSyncQueue() {
		Queue syncQueue = new LinkedList<FlowStep>();
        FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep setNotifyStep = new FlowStep(DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS, null);
        FlowStep writeUTCTimeStep = new FlowStep(DfuStep.WRITE_UTC_TIME, CommandBuilder.getUtcTimeCommand());
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.PROCESSING_UPLOADED_RESULTS, null);
        
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(readDeviceInfoStep);
        syncQueue.add(writeUTCTimeStep);
        syncQueue.add(setNotifyStep);
        syncQueue.add(receiveSyncDataStep);
        
        return syncQueue;
	}
	/**
	 * A6 sync, named by the DfuStep values, runs RECEIVE_AUTH, WRITE_AUTH_RESPONSE, RECEIVE_INIT
	 * and WRITE_INIT_RESPONSE after the indicate step. It then starts measurement and waits for
	 * data, with no disconnect.
	 */
	private static Queue getA6SyncQueue() {
		Queue syncQueue = new LinkedList<FlowStep>();
		FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
        FlowStep featureInfoStep = new FlowStep(DfuStep.READ_FEATURE_INFO, null);
        FlowStep setNotifyStep = new FlowStep(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
        FlowStep writeAuthResponseStep = new FlowStep(DfuStep.RECEIVE_AUTH, null);
        FlowStep writeBindNoticeStep = new FlowStep(DfuStep.WRITE_AUTH_RESPONSE, null);
        FlowStep requestBindStateStep = new FlowStep(DfuStep.RECEIVE_INIT, null);
        FlowStep writeUserInfoStep = new FlowStep(DfuStep.WRITE_INIT_RESPONSE, null);
        FlowStep writeStartMeasureStep = new FlowStep(DfuStep.START_MEASURE_DATA, null);
        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.WAITING_TO_RECEIVE_DATA, null);
        
        // The local variable names do not match the steps they hold; follow the DfuStep passed to
        // each constructor when reordering these adds.
        syncQueue.add(connectStateCheckStep);
        syncQueue.add(readDeviceInfoStep);
        syncQueue.add(featureInfoStep);
        syncQueue.add(setNotifyStep);
        syncQueue.add(writeAuthResponseStep);
        syncQueue.add(writeBindNoticeStep);
        syncQueue.add(requestBindStateStep);
        syncQueue.add(writeUserInfoStep);
        syncQueue.add(writeStartMeasureStep);
        syncQueue.add(receiveSyncDataStep);
        return syncQueue;
	}
	
	/**
	 * Standard sync has no auth exchange. It reads device info, features and battery, syncs the
	 * device clock, enables indications, then waits for the device to disconnect.
	 */
	private static Queue getStandardSyncQueue() {
		Queue syncQueue = new LinkedList<FlowStep>();
		  FlowStep connectStateCheckStep = new FlowStep(DfuStep.CONNECT_DEVICE, null);
	        FlowStep readDeviceInfoStep = new FlowStep(DfuStep.READ_DEVICE_INFO, null);
	        FlowStep featureInfoStep = new FlowStep(DfuStep.READ_FEATURE_INFO, null);
	        FlowStep readBattery=new FlowStep(DfuStep.READ_BATTERY_INFO, null);
	        FlowStep syncDeviceTimeStep =new FlowStep(DfuStep.SYNCING_DEVICE_TIME, null);
	        FlowStep setNotifyStep = new FlowStep(DfuStep.SET_INDICATE_FOR_CHARACTERISTICS, null);
	        FlowStep receiveSyncDataStep = new FlowStep(DfuStep.WAITING_FOR_DISCONNECT, null);
	        
	        syncQueue.add(connectStateCheckStep);
	        syncQueue.add(readDeviceInfoStep);
	        syncQueue.add(featureInfoStep);
	        syncQueue.add(readBattery);
	        // Time is synced before indications are enabled, so the clock write happens before any
	        // indicated data can arrive through this flow.
	        syncQueue.add(syncDeviceTimeStep);
	        syncQueue.add(setNotifyStep);
	        syncQueue.add(receiveSyncDataStep);
	        return syncQueue;
	}
	
	/**
	 * Returns the cached product user info as bytes only for device types "02" and "01". For any
	 * other type, or when the cache or type is missing, it returns null and the caller leaves out
	 * the user-info step.
	 */
	private static byte[] getUserInfoBytes(LsDeviceInfo deviceInfo, ConnectStatus connectType) {
		byte[] backByte = null;
		//get user info
		ProductUserInfo mProductUserInfo = PedometerCache.getInstance().getProductUserInfo(deviceInfo, connectType);	
		String deviceType=deviceInfo.getDeviceType();
		if(mProductUserInfo == null || deviceType==null || deviceType.length()==0){
			return backByte;
		}
		// Both accepted device types produce the same toBytes() payload; they differ only in the
		// log text.
		if (deviceType.equals("02")){
			DeviceLogger.log(ProtocolStacks.class, "custom  fat scale user info : "+mProductUserInfo.toString(), 3);
			backByte = mProductUserInfo.toBytes();
		}else if(deviceType.equals("01")){
			DeviceLogger.log(ProtocolStacks.class, "custom user info : "+mProductUserInfo.toString(), 3);
			backByte = mProductUserInfo.toBytes();
		}
		return backByte;
	}
	
	/**
	 * Produces alarm bytes only for device type "04". Other types, an empty type, or no cached
	 * alarm give null, so A2 queues for other types carry no alarm step.
	 */
	private static byte[] getAlarmClockBytes(LsDeviceInfo deviceInfo, ConnectStatus connectType){
		byte[] backByte = null;
		//get alarm clock
		AlarmItem item = PedometerCache.getInstance().getAlarmItem(deviceInfo, connectType);	
		String deviceType=deviceInfo.getDeviceType();
		if(item == null || deviceType==null || deviceType.length()==0){
			return backByte;
		}
		if (deviceType.equals("04")){
			DeviceLogger.log(ProtocolStacks.class, "write pedometer alarm clock...", 3);
			backByte = item.toBytes();
		}
		return backByte;
	}
	
	/**
	 * Produces vibration-voice bytes only for device type "01" and otherwise returns null. The
	 * connectType parameter is not passed to the cache.
	 */
	private static byte[] getVibrationVoiceBytes(LsDeviceInfo deviceInfo, ConnectStatus connectType){
		byte[] vibrationVoiceBytes = null;
		//get vibration voice setting, always looked up with the syncing status
		VibrationVoice vibrationVoice = PedometerCache.getInstance().getVibrationVoice(deviceInfo, ConnectStatus.SYNCING);	
		String deviceType=deviceInfo.getDeviceType();
		if(vibrationVoice == null || deviceType==null || deviceType.length()==0){
			return vibrationVoiceBytes;
		}
		if (deviceType.equals("01")){
			DeviceLogger.log(ProtocolStacks.class, "write weight scale vibration voice...", 3);
			vibrationVoiceBytes = vibrationVoice.toBytes();
		}
		return vibrationVoiceBytes;
	}
	/**
	 * Appends one write step for each recognised pedometer config that has non-null bytes, then a
	 * single done marker, but only if at least one write was added. Steps follow the returned
	 * map's iteration order.
	 */
	private static void addPedometerConfigSteps(LsDeviceInfo deviceInfo, Queue queue) {
		//set pedometer user info;
		PedometerUserInfo mPedometerUserInfo = PedometerCache.getInstance().getPedometerUserInfo(deviceInfo, ConnectStatus.SYNCING);
		//Pedometer user message protocol
		Map<ConfigInfo, byte[]> innerConfigInfoList = PedometerCache.getInstance().getPedometerConfigs(mPedometerUserInfo);
		// A null or empty config map adds nothing, not even the done step, so the caller's queue
		// goes straight to its disconnect.
		if(innerConfigInfoList==null || innerConfigInfoList.size()==0){
			 return;
		}
		boolean isNeedAddQueue = false;
		for(Map.Entry<ConfigInfo, byte[]> info : innerConfigInfoList.entrySet()){
			ConfigInfo key = info.getKey();
			byte[] values = info.getValue();
			// A null value skips the entry, so a key present with no bytes neither adds a step nor
			// counts toward the done marker.
			if(values ==null){
				continue;
			}
			// user message
			if(key == ConfigInfo.A2_PEDOMETER_USER_MESSAGE){
				DeviceLogger.log(null, "set user message to pedometer :"+ByteUtils.toHexString(values), 2);
				FlowStep writeUserMessage=new FlowStep(DfuStep.WRITE_USER_MESSAGE_TO_PEDOMETER, values);
				queue.add(writeUserMessage);
				isNeedAddQueue = true;
			}
			// week target state
			if(key == ConfigInfo.A2_PEDOMETER_WEEK_TARGET_STATE){
				DeviceLogger.log(null, "set target state to pedometer :"+ByteUtils.toHexString(values), 2);
				FlowStep writeTargetState=new FlowStep(DfuStep.WRITE_TARGET_STATE_TO_PEDOMETER, values);
				queue.add(writeTargetState);
				isNeedAddQueue = true;
			}
			// current state
			if(key == ConfigInfo.A2_PEDOMETER_CURRENT_STATE){
				DeviceLogger.log(null, "set current state to pedometer :"+ByteUtils.toHexString(values), 2);
				FlowStep writeCurrentState=new FlowStep(DfuStep.WRITE_CURRENT_STATE_TO_PEDOMETER, values);
				queue.add(writeCurrentState);
				isNeedAddQueue = true;
			}
			// unit conversion
			if(key == ConfigInfo.A2_PEDOMETER_UNIT_CONVERSION){
				DeviceLogger.log(null, "set unit conversion  to pedometer :"+ByteUtils.toHexString(values), 2);
				FlowStep writeUnitConversion=new FlowStep(DfuStep.WRITE_UNIT_CONVERSION_TO_PEDOMETER, values);
				queue.add(writeUnitConversion);
				isNeedAddQueue = true;
			}
		}
		// The done marker is added once, after all config writes. For example, with user message
		// and unit conversion present but the other two null, three steps are added: two writes
		// and the marker.
		if(isNeedAddQueue){
			FlowStep writeDeviceSetDoneDeviceStep=new FlowStep(DfuStep.WRITE_PEDOMETER_USER_INFO_DONE, null);
        	queue.add(writeDeviceSetDoneDeviceStep);
		}
	}

}
