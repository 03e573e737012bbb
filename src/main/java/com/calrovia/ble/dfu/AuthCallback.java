/*
 * Handles the decoded packages from a device's auth channel during a firmware upgrade and moves
 * the shared UpgradeSession through its DFU steps. A login package stores the auth code and marks
 * auth as received. Once indicate is enabled, it runs the auth-response step. A login package with
 * a bad CRC instead gets an encoded reply written back to the auth characteristic. A later data
 * package marks the connection successful and can run the upgrade-mode step, coordinating through
 * session flags with the write completion in ConnectCallback.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.LogRecorder;
import com.calrovia.ble.core.log.model.LogMessageType;

/**
 * Every field it reads or changes lives on the session, so its view of the flow always matches
 * what ConnectCallback sees.
 */
class AuthCallback extends CipherCallback {
    final UpgradeSession session;

    AuthCallback(UpgradeSession session) {
        this.session = session;
    }

    @Override
    public void onReceiveDataPackage(String macAddress, DataPackage dataPackage) {
        if (dataPackage != null) {
            // Under the Apollo upgrade protocol a data package here is not expected, so it is only
            // logged and no session state changes.
            if (session.protocolType == ProtocolType.APOLLO_UPGRADE) {
                String message = "warning,repeat receive measure data from device....." + dataPackage.toString();

                LogRecorder.getInstance()
                        .record(session.macAddress, LogMessageType.Upgrade_Message, true, message, null);
                DeviceLogger.log(this, message, 2);
            } else {
                // The auth code is refreshed from each package, so later encoding uses the most
                // recent one.
                session.authCode = dataPackage.getAuthCode();
                session.updateConnectionState(ConnectionStatus.CONNECTED_SUCCESS);

                // The step advances only while it is still the auth-response step, so if the write
                // completion already advanced it, it is not advanced a second time.
                if (session.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                    session.currentStep = session.nextStep();
                }
                // The upgrade-mode step also needs the auth write to have been acknowledged. This
                // package and onCharacteristicWrite can arrive in either order, so this path runs
                // the step only if the write already finished and did not run it.
                if (session.currentStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE && session.authWriteDone) {
                    session.executeStep(session.currentStep);
                }
            }
        }
    }

    @Override
    public void onReceiveLoginPackage(String macAddress, DataPackage dataPackage) {
        // A null login package cannot be authenticated, so the session ends with CANCEL.
        if (dataPackage == null) {
            session.printLog(session.buildErrorLog(
                    session.logKey, "failed to upgrade device,login package exception.....",
                    LogMessageType.Upgrade_Message, null, true
            ));

            session.closeSession(CloseReason.CANCEL);
        } else {
            session.loginPackage = dataPackage;
            // The auth code is stored even when the CRC check below fails, because the failure
            // reply is encoded with it.
            session.authCode = session.loginPackage.getAuthCode();

            if (dataPackage.isCrcValid()) {
                session.authReceived = true;

                // If indicate is not enabled yet, nothing runs here; the ENABLE_DONE handler in
                // ConnectCallback sees authReceived and runs the auth-response step later.
                if (session.indicateEnabled) {
                    if (session.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                        session.currentStep = session.nextStep();
                    }

                    if (session.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                        session.executeStep(session.currentStep);
                    } else {
                        // Any other step at this point means the flow is out of order, so the
                        // session is cancelled instead of writing an auth response.
                        session.closeSession(CloseReason.CANCEL);
                    }
                }
            } else {
                DeviceLogger.log(this, "Error,failed to receive auth request packet...reason crc error", 1);

                // answer the failed auth request with an encoded "00" response
                byte[] equipAuthCommand = CommandBuilder.buildAuthPacket("00", session.authCode);
                String macAddr = dataPackage.getMacAddress();
                // The MAC address used for encoding comes from the received package, not from the
                // session.
                byte[] aa01AuthCmd = session.cipherHandler.encode(macAddr, equipAuthCommand, session.authCode);

                session.writeCommand(aa01AuthCmd, BleUuids.AUTH_WRITE_UUID, 2);
            }
        }
    }
}
