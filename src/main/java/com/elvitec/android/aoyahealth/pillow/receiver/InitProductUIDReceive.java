/*
 * Third step of the pillow sync. On the UID success action it turns the returned frame into a hex
 * UID, saves it under KEY_PILLOW_DEVICE_ID, and requests all history with HISTORY_TYPE_ALL. Any
 * other action instead asks for the connection to close.
 */
package com.elvitec.android.aoyahealth.pillow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.pillow.ble.BleConstants;
import com.elvitec.android.aoyahealth.utils.AppConstants;

/**
 * 获取产品UID的结果：保存UID后请求历史数据，否则断开连接
 */
public class InitProductUIDReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"action_product_uid_success".equals(intent.getAction())) {
            context.sendBroadcast(new Intent("action_close_connect"));
            return;
        }
        // UID 为帧中长度字节与校验和之间的参数，存为十六进制
        byte[] data = intent.getByteArrayExtra("device_back_data_result");
        StringBuilder uid = new StringBuilder();
        // Skips the first five bytes and the last two. For example, a 9-byte frame yields only
        // bytes 5 and 6, so values 0x0A and 0xFF give "0aff". Each byte becomes two lowercase hex
        // digits.
        for (int i = 5; i < data.length - 2; i++) {
            uid.append(String.format("%02x", data[i]));
        }
        // The new UID overwrites any previously stored device id.
        KYunHealthApplication.getInstance().savePreference(context, AppConstants.KEY_PILLOW_DEVICE_ID, uid.toString());
        Intent history = new Intent("action_history_data");
        history.putExtra("history_data_param", BleConstants.HISTORY_TYPE_ALL);
        context.sendBroadcast(history);
    }
}
