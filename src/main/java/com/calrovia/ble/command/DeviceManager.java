/*
 * Turns a device's protocol type or an upgrade image file into the matching worker object: a
 * packet builder, a sync session, a pairing/data session or an upgrade session. Each protocol
 * check compares the type string without regard to case. A type that matches no branch, including
 * null, falls through to the final default branch. startUpgrade can block the calling thread for
 * five seconds and returns null when it can build no session.
 */
package com.calrovia.ble.command;

import android.annotation.SuppressLint;
import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.codec.CipherCodec;
import com.calrovia.ble.protocol.codec.DataCommandParser;
import com.calrovia.ble.protocol.codec.PacketBuilder;
import com.calrovia.ble.command.protocol.StandardPacketBuilder;
import com.calrovia.ble.command.protocol.WechatPacketBuilder;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.protocol.BleCommand;
import com.calrovia.ble.connection.DeviceConnection;
import com.calrovia.ble.connection.PairDeviceHandler;
import com.calrovia.ble.connection.PairingSession;
import com.calrovia.ble.bloodpressure.session.BloodPressureSession;
import com.calrovia.ble.bloodpressure.session.DeviceSyncSession;
import com.calrovia.ble.bloodpressure.session.PedometerConnection;
import com.calrovia.ble.bloodpressure.session.SyncDeviceConnection;
import com.calrovia.ble.bloodpressure.session.WechatDeviceConnection;
import com.calrovia.ble.bloodpressure.session.WechatWeightScaleWorker;
import com.calrovia.ble.dfu.FirmwareUpgradeHandler;
import com.calrovia.ble.dfu.FirmwareUpgrader;
import com.calrovia.ble.dfu.UpgradeSession;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.dispatch.CallServiceChecker;
import com.calrovia.ble.util.DataConverter;

import java.io.File;
import java.util.Queue;

/**
 * Suppresses the lint warning for toUpperCase at 199, which uses the default locale.
 */
@SuppressLint("DefaultLocale")
public final class DeviceManager extends BleLogger {

	private final static String TAG = DeviceManager.class.getSimpleName();
	/**
	 * Created lazily on the first getInstance call and shared after that.
	 */
	private static DeviceManager instance = null;

	private DeviceManager() {
	}

	/**
	 * Being synchronized makes threads that race on the first call get the same instance.
	 */
	public static synchronized DeviceManager getInstance() {
		if (instance == null) {
			instance = new DeviceManager();
		}
		return instance;
	}


	/**
	 * Blocks the calling thread for 5000 ms. If the sleep is interrupted it logs a warning and
	 * returns false; otherwise it returns true.
	 */
	private boolean delayBeforeUpgrade()
	{
		boolean isSuccess=true;
    	long delay=5000;
    	try
    	{
    		Thread.sleep(delay);
    	}catch (InterruptedException e) {
			e.printStackTrace();
			 isSuccess=false;
			 this.printLog( buildWarningLog(null, "delay upgrading,has exception.....",LogMessageType.Program_Exception,null,true ));
		}
    	return isSuccess; 
	}
	
	/**
	 * Chooses the codec by protocol type. For example, "a6" matches A6 and yields a CipherCodec. A
	 * null type fails every equalsIgnoreCase check and yields a StandardPacketBuilder.
	 */
	public PacketBuilder createUpgrader(LsDeviceInfo deviceInfo, CipherCallback protocolListener) {
		String protocolType = deviceInfo.getProtocolType();
		if (ProtocolType.A5.toString().equalsIgnoreCase(protocolType)) {
			return new DataCommandParser(deviceInfo.getAddress(),protocolListener);
		} else if (ProtocolType.A6.toString().equalsIgnoreCase(protocolType)) {
			return new CipherCodec(deviceInfo.getAddress(),protocolListener);
			// create we chat pedometer,pedometer-call, weight scale,glucose meter,weChat upgrader
		} else if (ProtocolType.WECHAT_CALL_PEDOMETER.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT_WEIGHT_SCALE.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT_GLUCOSE_METER.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT.toString().equalsIgnoreCase(protocolType)) {
			// Only the WeChat builder gets the whole device info; the other builders get just the
			// address.
			return new WechatPacketBuilder(deviceInfo, protocolListener);
		} else {
			return new StandardPacketBuilder(deviceInfo.getAddress(),protocolListener);
		}
	}

	/**
	 * Synchronized, so concurrent callers create sessions one at a time. A5 and both WeChat
	 * pedometer types share DeviceSyncSession, and any unmatched or null type gets
	 * PedometerConnection.
	 */
	public synchronized BleCommand createDevice(Context context, LsDeviceInfo mDevice) {
		String protocolType = mDevice.getProtocolType();
		// create pedometer handler

		if (ProtocolType.A5.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT_PEDOMETER.toString().equalsIgnoreCase(protocolType)
				|| ProtocolType.WECHAT_CALL_PEDOMETER.toString().equalsIgnoreCase(protocolType)) {
			return new DeviceSyncSession(mDevice.getAddress(), mDevice, context);
		} else if (ProtocolType.A6.toString().equalsIgnoreCase(protocolType)) {
			return new SyncDeviceConnection(mDevice.getAddress(), mDevice, context);
			// create we chat weight scale command WechatWeightScaleWorker
		} else if (ProtocolType.WECHAT_WEIGHT_SCALE.toString().equalsIgnoreCase(protocolType)) {
			return new WechatWeightScaleWorker(mDevice.getAddress(), mDevice, context);
			// create we chat glucose meter command
		} else if (ProtocolType.WECHAT_GLUCOSE_METER.toString().equalsIgnoreCase(protocolType)) {
			return new WechatDeviceConnection(mDevice.getAddress(), mDevice, context);
		} else if (ProtocolType.STANDARD.toString().equalsIgnoreCase(protocolType)) {
			return new BloodPressureSession(mDevice.getAddress(), mDevice, context);
		} else {
			return new PedometerConnection(mDevice.getAddress(), mDevice, context);
		}

	}

	/**
	 * Requires a non-null file, because getName is called on it straight away. A firmware package
	 * takes the first branch. Any other file must yield a nonzero update model and a non-null
	 * check model from its name, or no session is built.
	 */
	public BleCommand startUpgrade(Context context,String address,File upgradeImageFile) 
	{
		  BaseBleSession connection=null;
		  // The upper-cased name is used both for logging and for model parsing.
		  String fileName=upgradeImageFile.getName().toUpperCase();
		  if(DeviceCommandPolicy.getInstance().isFirmwarePackage(upgradeImageFile))
		  {
		      this.printLog( buildInfoLog(address, "upgrade file name="+fileName,LogMessageType.Upgrade_Message,null,true ));
			  
			  // An existing session for the same address decides the queue: if it is still
			  // upgrading, the upgrade queue is used; otherwise the WeChat upgrade queue is used.
			  BleCommand command=CallServiceChecker.getInstance().findSession(address);
			  Queue taskQueue=null;
			  if(command!=null&&command.getUpgradeState()==UpgradeState.UPGRADING)//正在升级中,加载短队列任务
			  {
				  taskQueue=ProtocolStacks.getUpgradeQueue();
			  }else
			  {
				 
				  taskQueue=ProtocolStacks.getWechatUpgradeQueue();
			  }  
			  connection  = new UpgradeSession(context,address,taskQueue,upgradeImageFile);
			 
		  }
		  else
		  {
			  // An update model of 0 or a null check model means the name could not be parsed,
			  // which leads to the warning at 243.
			  int updateModel=DataConverter.parseUpdateModel(fileName);
		      String checkModel=DataConverter.parseCheckModel(fileName);
		      if(updateModel!=0&&checkModel!=null){
		    	  //the check model must include in the valid device list
			      if(DeviceCommandPolicy.getInstance().isValidModel(checkModel))
			      {
			    	  // If this address is already upgrading, the method waits five seconds before
			    	  // building the new handler, and the result of that wait is not checked.
			    	  BleCommand command=CallServiceChecker.getInstance().findSession(address);
			    	  if(command!=null&&command.getUpgradeState()==UpgradeState.UPGRADING){
			    		 this.printLog(buildWarningLog(address, "delay 5s from upgrade worker...",LogMessageType.Upgrade_Message,null,true ));
			    		  this.delayBeforeUpgrade();
			    	  }
			          this.printLog( buildInfoLog(address, "upgrade file name="+fileName+"; update model="+updateModel+"; check model="+checkModel,LogMessageType.Upgrade_Message,null,true ));
				      // A check model found in the valid list gets the upgrade-mode queue. The
				      // model info is set before the handler is returned.
				      Queue taskQueue=ProtocolStacks.getUpgradeModeQueue();
				      connection   = new FirmwareUpgradeHandler(context,address,taskQueue,upgradeImageFile);
				      ((FirmwareUpgradeHandler)connection).setDeviceInfo(updateModel, checkModel);
			      }else
			      {
			    	  this.printLog( buildInfoLog(address, "upgrade process >> update model="+updateModel+"; check model="+checkModel+" ; file name="+fileName,LogMessageType.Upgrade_Message,null,true ));
			    	  // Other models go through the DFU queue and FirmwareUpgrader.
			    	  Queue taskQueue=ProtocolStacks.getDfuUpgradeQueue();
			    	  connection = new FirmwareUpgrader(context,address,taskQueue,upgradeImageFile);
			    	  ((FirmwareUpgrader)connection).setImageInfo(updateModel, checkModel);
			      }
		      }else
		      {
		    	  this.printLog( buildWarningLog(address,"faield to send upgrade request,update model ("+updateModel+") or check model("+checkModel+") is invalid...",LogMessageType.Upgrade_Message,null,false ));
		      }
		  }
		  // Still null if neither path built a session.
		  return connection;
	}

	/**
	 * Maps A5 to DeviceConnection and A6 to PairingSession. Any other type, including null, gets
	 * PairDeviceHandler.
	 */
	public BleCommand createDataDevice(Context context, LsDeviceInfo mDevice) {
		String protocolType = mDevice.getProtocolType();

		if (ProtocolType.A5.toString().equalsIgnoreCase(protocolType)) {
			return new DeviceConnection(mDevice.getAddress(), mDevice, context);
		} else if (ProtocolType.A6.toString().equalsIgnoreCase(protocolType)) {
			return new PairingSession(mDevice.getAddress(), mDevice, context);
		} else {
			return new PairDeviceHandler(mDevice.getAddress(), mDevice, context);
      }
	   
	}


}
