/*
 * Read-only pair of an incoming call's status and the caller's number, fixed at construction;
 * either may be null, since nothing checks them.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.CallStatus;

/** 来电信息 */
public class CallMessageData {
    private CallStatus callStatus;
    private String phoneNumber;

    public CallMessageData(CallStatus callStatus, String phoneNumber) {
        this.callStatus = callStatus;
        this.phoneNumber = phoneNumber;
    }

    public CallStatus getCallStatus() {
        return callStatus;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
