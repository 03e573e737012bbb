// Stand-in for the hicling SDK's listener.OnBleListener (the deregister listener only).
package com.hicling.clingsdk.listener;

public interface OnBleListener {
    interface OnDeregisterDeviceListener {
        void onDeregisterDeviceSucceed();

        void onDeregisterDeviceFailed(int code, String message);
    }
}
