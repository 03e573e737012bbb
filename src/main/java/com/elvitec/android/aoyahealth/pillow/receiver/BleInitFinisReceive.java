/*
 * First step of the pillow sync chain: when Bluetooth setup finishes, it broadcasts
 * action_update_time, starting the step whose outcome SyncDeviceTimeReceive handles.
 */
package com.elvitec.android.aoyahealth.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 蓝牙初始化完成：开始同步，先设置设备时间
 */
public class BleInitFinisReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("action_update_time"));
    }
}
