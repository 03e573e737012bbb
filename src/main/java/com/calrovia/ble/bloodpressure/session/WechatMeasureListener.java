/*
 * Passes measurement data from the cipher layer to a WeChat-protocol worker. A null or empty
 * device code is logged and dropped; any other code goes to the worker's processMeasureData.
 */
package com.calrovia.ble.bloodpressure.session;

import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.protocol.codec.CipherCallback;

class WechatMeasureListener extends CipherCallback {

    final WechatWeightScaleWorker connection;

    WechatMeasureListener(WechatWeightScaleWorker manager) {
        this.connection = manager;
    }

    @Override
    public void onMeasureDataReceived(String address, String deviceCode) {
        if (deviceCode == null || deviceCode.length() == 0) {

            StringBuilder builder = new StringBuilder();
            builder.append("Error,failed to receive wechat protocol measure data....");
            builder.append(deviceCode);
			DeviceLogger.log(this, builder.toString(), 1);

            return;
        }

        
        connection.processMeasureData(deviceCode);
    }

}
