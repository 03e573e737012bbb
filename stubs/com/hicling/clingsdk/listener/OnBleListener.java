// Stand-in for the hicling SDK's listener.OnBleListener.
package com.hicling.clingsdk.listener;

public interface OnBleListener {
    interface OnDeregisterDeviceListener {
        void onDeregisterDeviceSucceed();

        void onDeregisterDeviceFailed(int code, String message);
    }

    /** ClingSdk.connectDevice's results. */
    interface OnDeviceListener {
        void onDeviceConnected();

        void onDeviceDisconnected();

        void onConnectFailed();

        void onDayData(int steps, int heartRate);
    }
}
