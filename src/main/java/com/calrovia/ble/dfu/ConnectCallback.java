/*
 * Receives connection and GATT events for an upgrade session and routes each one into the shared
 * UpgradeSession. Service discovery picks the protocol. If an upgrade is already in progress it
 * goes straight to the upgrade-mode step; otherwise it first disables A501 notifications, and the
 * DISABLE_DONE completion then runs the next step. Traffic is split by service UUID: auth-service
 * notifications go to the cipher handler to decode, and upgrade-service traffic goes to the
 * session's handlers. ENABLE_DONE and the auth write completion share the indicateEnabled,
 * authReceived and authWriteDone flags with AuthCallback, so each step runs on whichever related
 * event arrives last.
 */
package com.calrovia.ble.dfu;

import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.callback2.gatt.event.ConnectEvent;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.util.AddressUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * It shares its simple name with the base class, so the superclass is written out in full.
 */
class ConnectCallback extends com.calrovia.ble.command.session.ConnectCallback {
    final UpgradeSession session;

    ConnectCallback(UpgradeSession session) {
        this.session = session;
    }

    @Override
    public void onConnectStart(final String macAddress) {
    }

    @Override
    public void onConnectionStateChanged(String macAddress, ConnectionStatus status) {
        session.updateConnectionState(status);

        // On a disconnect, a requested disconnect closes and releases the session. An unexpected
        // one resumes the upgrade only if one is pending; otherwise the session just records the
        // new state.
        if (ConnectionStatus.DISCONNECTED == status) {
            if (session.isDisconnectRequested()) {
                session.closeSession(CloseReason.REQUEST);
                session.release();
            } else if (session.pendingUpgrade != null) {
                session.resumeUpgrade();
            }
        }
    }

    @Override
    public void onCharacteristicWrite(UUID befWriteCharacteristicUuid, UUID curCharacteristicUuid, byte[] value, PacketResponseType packetResponseType) {
        // Events without both UUIDs cannot be routed, so they are dropped.
        if (befWriteCharacteristicUuid == null || curCharacteristicUuid == null) {
            return;
        }

        // The first UUID is compared with service UUIDs, so it selects the service group and the
        // second UUID names the characteristic.
        if (befWriteCharacteristicUuid.equals(BleUuids.AUTH_SERVICE_UUID)) {
            session.updateConnectionState(ConnectionStatus.CONNECTED_SUCCESS);

            // Advancing only from the auth-response step keeps a repeated write completion from
            // skipping a step.
            if (session.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                session.currentStep = session.nextStep();
            }

            if (session.currentStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                session.executeStep(session.currentStep);
            } else {
                // Lets the auth data-package path run the upgrade-mode step if it arrives after this
                // write, unless this write already ran it.
                session.authWriteDone = true;
            }
        } else if (befWriteCharacteristicUuid.equals(BleUuids.UPGRADE_SERVICE_UUID)) {
            session.handleWriteResponse(value, curCharacteristicUuid);
        }
    }

    @Override
    public void onCharacteristicRead(UUID befWriteCharacteristicUuid, UUID curCharacteristicUuid, byte[] value) {
    }

    @Override
    public void onCharacteristicChanged(UUID befWriteCharacteristicUuid, UUID curCharacteristicUuid, byte[] value) {
        // A notification with no value is dropped as well as one missing a UUID.
        if (befWriteCharacteristicUuid == null || curCharacteristicUuid == null || value == null) {
            return;
        }

        if (befWriteCharacteristicUuid.equals(BleUuids.AUTH_SERVICE_UUID)) {
            session.cipherHandler.decode(curCharacteristicUuid, value, "AA01");
        } else if (befWriteCharacteristicUuid.equals(BleUuids.UPGRADE_SERVICE_UUID)) {
            // Upgrade-service notifications are passed on with both UUIDs, so the session can tell
            // which characteristic sent the data.
            session.handleUpgradeData(befWriteCharacteristicUuid, curCharacteristicUuid, value);
        }
    }

    @Override
    public void onGattOperationDone(GattOperation operation, boolean result, UUID befWriteUuid, UUID curOperationUuid) {
        if (GattOperation.DISABLE_DONE == operation) {
            // The flag is set only in onServicesDiscovered, so only the disable started there
            // advances the flow; any other DISABLE_DONE is ignored.
            if (session.disablingNotifications) {
                session.disablingNotifications = false;
                DfuStep step = session.nextStep();
                session.executeStep(step);
            }
        } else if (GattOperation.ENABLE_DONE == operation) {
            // The flag is set before the protocol check, so AuthCallback's login path sees
            // indicate as enabled even under Apollo.
            session.indicateEnabled = true;

            // Once the protocol has switched to Apollo, later enable completions do not run steps
            // again.
            if (ProtocolType.APOLLO_UPGRADE == session.protocolType) {
                return;
            }

            // An enable that completes while the session is at the upgrade-mode step switches the
            // protocol to Apollo and runs the step after it.
            if (session.currentStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                session.protocolType = ProtocolType.APOLLO_UPGRADE;
                DfuStep dfuStep = session.nextStep();
                session.executeStep(dfuStep);
            } else if (session.indicateEnabled && session.authReceived) {
                if (session.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
                    session.currentStep = session.nextStep();
                }

                if (session.currentStep == DfuStep.WRITE_AUTH_RESPONSE_FOR_WECHAT) {
                    session.executeStep(session.currentStep);
                }

            }
        }
    }

    @Override
    public void onServicesDiscovered(ConnectEvent connectEvent) {
        session.discoveringServices = false;
        // The formatted services text is used only in the log messages below.
        String deviceMacAddr = AddressUtils.formatServices(connectEvent.getServices());
        session.protocolType = DeviceCommandPolicy.getInstance().getProtocolType(connectEvent.getServices());

        // An unrecognised service set means no command protocol applies, so the session is
        // cancelled before any step runs.
        if (session.protocolType == ProtocolType.UNKNOWN) {
            String msg = "failed to parse device's proto from " + deviceMacAddr;
            session.printLog(session.buildErrorLog(
                    session.logKey, msg, LogMessageType.Warning_Message, null, true
            ));

            session.closeSession(CloseReason.CANCEL);
        } else {
            String message = "device's proto=" + session.protocolType + "; services=" + deviceMacAddr;
            session.printLog(session.buildInfoLog(
                    session.logKey, message,
                    LogMessageType.Data_Parse, null, true)
            );

            session.updateConnectionState(ConnectionStatus.CONNECTED_SUCCESS);

            // When an upgrade is already in progress, the auth handshake is skipped. Both flags
            // are forced true so the guards in the auth paths pass, and the only step accepted
            // next is the upgrade-mode step.
            if (session.getUpgradeState() == UpgradeState.UPGRADING) {
                DfuStep curStep = session.nextStep();

                if (curStep == DfuStep.WRITE_UPGRADE_MODE_TO_DEVICE) {
                    session.indicateEnabled = true;
                    session.authReceived = true;
                    session.executeStep(curStep);
                } else {
                    String msg = "failed to enable upgrade service,work flow error >> " + curStep;
                    session.printLog(session.buildErrorLog(
                            session.logKey, msg,
                            LogMessageType.Program_Exception, null, true
                    ));

                    session.closeSession(CloseReason.CANCEL);
                }
            } else {
                // The flag must be set before the disable call, so that its DISABLE_DONE
                // completion is recognised and runs the next step.
                session.disablingNotifications = true;
                List<String> disabledGattUuids = new ArrayList<>();
                disabledGattUuids.add("A501");
                session.disableNotifications(disabledGattUuids, session.device.getMacAddress());
            }
        }
    }
}
