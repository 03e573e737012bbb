/*
 * Second step of the pillow sync: a time-set success moves on by broadcasting action_product_uid,
 * whose result InitProductUIDReceive handles, and any other action broadcasts
 * action_close_connect.
 */
package com.elvitec.android.aoyahealth.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 设置设备时间的结果：成功后获取产品UID，否则断开连接
 */
public class SyncDeviceTimeReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("action_update_time_success".equals(intent.getAction())) {
            context.sendBroadcast(new Intent("action_product_uid"));
        } else {
            context.sendBroadcast(new Intent("action_close_connect"));
        }
    }
}
