/*
 * Handles packets from a WeChat-protocol device. The first argument is decoded from hex, and the
 * first byte of the extracted hex selects a CommandType2. For a recognised type the packet is
 * confirmed to the device and the hex is forwarded to the callback; an unrecognised type is only
 * logged.
 */
package com.calrovia.ble.bloodpressure.session;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.protocol.BleCommandCodec;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.util.ByteUtils;

public class WechatDeviceConnection extends WechatWeightScaleWorker {
	
	public WechatDeviceConnection(String address, LsDeviceInfo info, Context ctx) {
        super(address, info, ctx);
    }

	@Override
	protected void handleWechatPacket(String address, String deviceCode)
	{
		
	     String code = "";
	     String hex = "";
	     CommandType2 dataType = null;
	     
	     byte data[] = ByteUtils.hexToBytes(address);
	      
	     

	   if(data!=null)
	   {
		  hex = BleCommandCodec.extractHex(data);
		  
		  // the first byte of the packet identifies the data type
		  if(hex!=null && !hex.equals("")){
              // Two hex characters make one byte, so "a1..." gives the code "a1".
              code = hex.substring(0,2);
          }
	   }

	   
		
	    dataType = BleCommandCodec.parseDataType(code);
  		
        // Both recognised branches send RESPONSE_WECHAT_DATA_CONFIRM frames before notifying the
        // callback, so the device is confirmed even when no callback is set.
        if(CommandType2.GLUCOSE_METER_98 == dataType){

            this.sendResponses(BleCommandCodec.buildCommandFrames(deviceCode,true,code),
            		PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);

            
            if(this.getCallback() != null) {

                this.getCallback().onDeviceCommand(this.deviceInfo, hex, dataType);

            }


        }else if(BleCommandCodec.isKnownType(dataType)){

            this.sendResponses(BleCommandCodec.buildCommandFrames(deviceCode,true,code),
            		PacketResponseType.RESPONSE_WECHAT_DATA_CONFIRM);

            

            if(this.getCallback() != null) {

                this.getCallback().onDeviceCommand(this.deviceInfo, hex, dataType);
            }
        }else {


            StringBuilder builder = new StringBuilder();
            builder.append("Error,failed to parse wechat pedometer data...");
            builder.append(address);
            
			DeviceLogger.log(this, builder.toString(), 1);
        }
	      
	}

}
