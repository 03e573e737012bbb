/*
 * Stores what the deciphered frames carry on the shared PairingSession. It resumes the session's
 * steps only when a frame answers the step the session is waiting at; frames that arrive earlier
 * are just recorded for later.
 */
package com.calrovia.ble.connection;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.protocol.codec.CipherCallback;

/**
 * Frames a PairingSession's device sent, deciphered. The device's auth request comes as a login
 * frame; the answers to register, bind and unbind are the command code (two bytes) and the result
 * (1 success, 2 failure).
 */
class CipherCallbackHandler extends CipherCallback {

    final PairingSession session;

    CipherCallbackHandler(PairingSession session) {
        this.session = session;
    }

    @Override
    public void onReceiveLoginPackage(String mac, DataPackage packet) {
        session.dataPackage = packet;
        session.authCode = packet.getAuthCode();
        session.authReceived = true;
        // Both conditions must hold to advance. If the login arrives before indications are
        // enabled or before RECEIVE_AUTH, only authCode, dataPackage and authReceived are left on
        // the session.
        if (session.currentStep == DfuStep.RECEIVE_AUTH && session.indicateReady) {
            session.onDataReceived(DfuStep.RECEIVE_AUTH);
        }
    }

    @Override
    public void onReceiveDataPackage(String mac, DataPackage packet) {
        String data = packet.getData();
        if (data == null || data.length() < 6) {
            return;
        }
        // For example, data "123401" gives code 0x1234 and result 1. Text that is not hex makes
        // parseInt throw NumberFormatException.
        int code = Integer.parseInt(data.substring(0, 4), 16);
        Integer result = Integer.parseInt(data.substring(4, 6), 16);
        // Any well-formed answer cancels the pending resend, including one whose code matches none
        // of the branches below.
        session.cancelResend();
        if (code == CommandType2.DEVICE_REGISTE_DEVIEC_ID.getValue()) {
            session.registerResult = result;
            session.registerResponseReceived = true;
        } else if (code == CommandType2.DEVICE_A6_BIND_NOTICE.getValue()) {
            session.bindResult = result;
        } else if (code == CommandType2.DEVICE_A6_UNBIND_NOTICE.getValue()) {
            session.unbindResult = result;
        } else {
            return;
        }
        // An answer advances the session only while it waits at a RECEIVE_ result step. Otherwise
        // the stored result stays until the write path reaches handleWriteComplete.
        if (session.currentStep == DfuStep.RECEIVE_REGISTER_RESULT || session.currentStep == DfuStep.RECEIVE_BIND_RESULT
                || session.currentStep == DfuStep.RECEIVE_UNBIND_RESULT) {
            session.handleWriteComplete();
        }
    }
}
