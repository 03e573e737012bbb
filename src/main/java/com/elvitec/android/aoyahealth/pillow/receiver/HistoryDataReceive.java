/*
 * Drives the history transfer one record at a time. Each success broadcast is answered with an
 * acknowledgement carrying HISTORY_RECEIVED so that the next record can follow. The finish action
 * is left alone.
 */
package com.elvitec.android.aoyahealth.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvitec.android.aoyahealth.activity.PillowActivity;
import com.elvitec.android.aoyahealth.pillow.ble.BleConstants;

/**
 * 接收历史数据：每收到一条记录回复确认，设备再发下一条；失败或超时结束同步
 */
public class HistoryDataReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("action_receive_history_data_success".equals(action)) {
            Intent ack = new Intent("action_receive_history_data");
            ack.putExtra("receive_history_data_status", BleConstants.HISTORY_RECEIVED);
            context.sendBroadcast(ack);
        } else if (!"action_receive_history_data_finish".equals(action)) {
            // This branch covers every action other than success and finish, not only one named
            // failure action.
            PillowActivity.isSyncing = false;
        }
    }
}
