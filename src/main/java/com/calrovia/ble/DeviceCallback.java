/*
 * Abstract receiver of device status, results, codes, requests, lists and errors. Every hook has
 * an empty body, so a subclass overrides only the events it handles.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.UserInfo;

import java.util.List;

public abstract class DeviceCallback {

    public void onStatus(LsDeviceInfo lsDeviceInfo, int deviceCategory) {
    }

    public void onResult(LsDeviceInfo lsDeviceInfo, boolean userNumber, int isSuccess) {
    }

    public void onCode(String code, int userNumber) {
    }

    public void onRequest(String code, CommandType2 commandType, Object data) {
    }

    @Deprecated
    public void onReply(String code, UserInfo eventData) {
    }

    /**
     * matchResult is a raw List, so the compiler does not check its elements and overrides must
     * cast them.
     */
    public void onList(String result, List matchResult) {
    }

    public void onError(LsDeviceInfo lsDeviceInfo, int deviceCategory) {
    }

    public void onErrorCode(String code, int matchResult) {
    }
}
