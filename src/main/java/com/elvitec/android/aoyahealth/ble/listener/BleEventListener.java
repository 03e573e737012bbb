/*
 * Callback contract for BLE events, with separate methods for start, received and broadcast
 * intents, plain messages, sent data, status text and errors.
 */
package com.elvitec.android.aoyahealth.ble.listener;

import android.content.Context;
import android.content.Intent;

/**
 * ble 的事件监听器
 */
public interface BleEventListener {

    public void onStart();

    public void onReceive(Context context, Intent intent);

    public void onMessage(String msg);

    public void onBroadcast(Context context, Intent intent);

    public void onDataSent(String msg);

    public void onStatus(String msg);

    public void onError(String errorMessage);

}
