// Stand-in for the hicling Cling band SDK's ClingSdk: no Cling band is ever registered, so there
// is nothing to load, disconnect or clear, and deregistering fails.
package com.hicling.clingsdk;

import android.content.Context;

import com.hicling.clingsdk.listener.OnBleListener;

public class ClingSdk {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void stop(Context context) {
    }

    public static void loadDeviceData() {
    }

    public static void disconnectDevice(boolean reconnect) {
    }

    public static void clearDatabase() {
    }

    public static void deregisterDevice(OnBleListener.OnDeregisterDeviceListener listener) {
        listener.onDeregisterDeviceFailed(-1, "no Cling device registered");
    }
}
