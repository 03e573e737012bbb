// Stand-in for the Sinocare uric-acid meter SDK's connection callback.
package com.elvitec.android.aoyahealth.sinocare.a;

import android.content.Context;
import android.content.Intent;

public interface BluetoothConnectCallback {
    void onConnectSuccess(Context context, Intent intent);

    void onDisconnected(Context context, Intent intent);

    void onError(String errorCode);

    void onTestConnectSuccess(int state);

    void onPureGuestMode(int state);

    void onQuitPureGuestMode(double data);

    void onResetScaleParam(int state);

    void onMakingResult(int state);
}
