/*
 * Drives one BLE device session through a queue of DfuStep actions. connect() resets per-attempt
 * state and hands the queue to the base session. executeState performs one step, usually writing
 * currentTask's packet through writeData. After each step, advanceState either runs the next step
 * at once or only records it in currentStep. Once notifications are set up, the sync continues
 * only when storeXorKey has stored the device's 4-byte random number and awaitingAck is set;
 * storeXorKey or handleMeasureState, whichever sees both, moves on. Results go out through the
 * DeviceCallback and a one-shot SwitchListener delivered on the handler. Timeouts lead to a
 * limited number of reconnects or a delayed cancel.
 */
package com.calrovia.ble.bloodpressure.session;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.calrovia.ble.SwitchListener;
import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.GattOperation;
import com.calrovia.ble.bean.enums.ProtocolType;
import com.calrovia.ble.bean.enums.UpgradeState;
import com.calrovia.ble.bean.enums.UserInfo;
import com.calrovia.ble.callback2.BluetoothManager2;
import com.calrovia.ble.bluetooth.gatt.task.BleTask;
import com.calrovia.ble.core.ConnectStatus;
import com.calrovia.ble.core.DeviceCallback;
import com.calrovia.ble.core.command.PedometerCache;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.core.log.model.LogMessageType;
import com.calrovia.ble.command.BleUuids;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.DeviceCommandPolicy;
import com.calrovia.ble.protocol.codec.CipherCallback;
import com.calrovia.ble.protocol.cipher.CipherWorker;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.protocol.session.BaseBleSession;
import com.calrovia.ble.command.session.ConnectCallback;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.command.protocol.ProtocolStacks;
import com.calrovia.ble.util.AddressUtils;

import java.util.Queue;
import java.util.UUID;

@SuppressLint({"DefaultLocale", "InlinedApi"})
public class PedometerConnection extends BaseBleSession {

	// True from setResultCallback until handleMessage delivers the result; while true, an A3_3
	// device gets the 'X' start command instead of that step being skipped.
	private boolean callbackPending;
	private int bindCode;
	private SwitchListener resultCallback;
	// Reconnect attempts since the last cancelConnection; reconnectDevice gives up once this
	// reaches 3.
	private int reconnectCount;
	private CipherWorker dataWriter;
	// Handed to every CipherWorker that resetState creates.
	private final CipherCallback dataListener = new EventForwarder(this);
	private boolean xorKeyReceived;
	// The device's 4-byte random number, copied in by storeXorKey and signed with the password in
	// WRITE_XOR_RESULTS; resetState allocates a fresh zeroed array on every connect.
	private byte[] xorKey;
	ProtocolType protocol;
	// set when notifications are on (ENABLE_DONE); with the random number it lets the sync go on
	boolean awaitingAck;
	// Posted by onConnectTimeout with a 5000 ms delay; reason CANCEL makes cancelConnection
	// disconnect the device.
	private final Runnable cancelTask = () -> cancelConnection(CloseReason.CANCEL);
	// Service whose DATA_UUID characteristic receives every writeData packet.
	UUID serviceUuid;
	
	private ConnectCallback stateListener = new ConnectionEventListener(this);


    public PedometerConnection(String address, LsDeviceInfo deviceInfo, Context context) {
        super(address);
        super.init(address, deviceInfo, context);
        this.reconnectCount = 0;
        poActionTask = null;
        currentTask = null;
        callbackPending = false;
    }

    // Runs at the start of each connect so these fields start fresh on every attempt: both sync
    // flags false, a zeroed key, bind code 0, and a new CipherWorker wired to dataListener.
    private void resetState() {
        awaitingAck = false;
        awaitingAck = false;
        xorKey = new byte[4];
        bindCode = 0;
        xorKeyReceived = false;
        dataWriter =new CipherWorker(deviceInfo, dataListener);

    }

    // Pushes cached settings to the callback as device config, chosen by device type. Type "04"
    // sends the pedometer user info cached for SYNCING. Types "01" and "02" send the product user
    // info and the vibration/voice setting, each only if cached. With no callback or any other
    // type, nothing is sent.
    private void sendUserProfile()
	{
		DeviceCallback dataCallback = this.getCallback();
		if (dataCallback == null)
			return;
		
		String protocolType = deviceInfo.getDeviceType();
        if(protocolType.equals("04")){
        	
        	PedometerUserInfo cachedUser =PedometerCache.getInstance().getPedometerUserInfo(this.deviceInfo, ConnectStatus.SYNCING);
    		
    		if(cachedUser != null) {
    			
    			
    			dataCallback.onDeviceConfig(this.deviceInfo, cachedUser.getConfigData(), UserInfo.PEDOMETER_USER_INFO);
    	     }
        }else if(protocolType.equals("02")||protocolType.equals("01")){
        	
        	
        	ProductUserInfo cachedUser = PedometerCache.getInstance().getProductUserInfo(deviceInfo.getDeviceId());
        	
        	if(cachedUser != null) {
    			
    			
    			dataCallback.onDeviceConfig(this.deviceInfo, cachedUser.getConfigData(), UserInfo.WEIGHT_USER_INFO);
    	    }
        	
        	if(PedometerCache.getInstance().getVibrationVoice(deviceInfo.getDeviceId()) != null) {
    			
    			
    			dataCallback.onDeviceConfig(this.deviceInfo, PedometerCache.getInstance().getVibrationVoice(deviceInfo.getDeviceId()).getConfigData(), UserInfo.VIBRATION_VOICE);
    	    }
        }
	}
	
	// Called once the current step has finished. For most steps it executes the next queued step
	// at once; for the A3 bind step, the command-start UTC branch and WRITE_DISCONNECT it only
	// stores the next step in currentStep and executes nothing.
	final void advanceState() {
		if(this.currentStep == DfuStep.WRITE_XOR_RESULTS){
			
			
			DfuStep step = this.nextStep();
			
			if(step == DfuStep.WRITE_BIND_USER_NUMBER){
				
				String message;
				// substring(4, 8) is the four characters after the first four, the short 16-bit
				// part of a UUID built on the Bluetooth base UUID.
				message = "Pro(A3)-Pair,service uuid-" + this.serviceUuid.toString().substring(4, 8);
				
				DeviceLogger.log(this, message,3);

	        	this.currentStep = step;
				
			}else{
				
				String message;
	        	message = "Pro(A2)-Pair,service uuid-" + this.serviceUuid.toString().substring(4, 8);
				
				DeviceLogger.log(this, message,3);

	        	this.executeState(step);
			}
		
		}else if(this.currentStep==DfuStep.WRITE_USER_INFO){
			
			this.sendUserProfile();
			
            this.executeState(this.nextStep());

		}else if(this.currentStep==DfuStep.WRITE_VIBRATION_VOICE){
			
			
			this.sendUserProfile();
			
            this.executeState(this.nextStep());

		}else if(this.currentStep==DfuStep.WRITE_ALARM_CLOCK){
			
            
			
			
			AlarmItem alarmItem = PedometerCache.getInstance().getAlarmClock(this.deviceInfo, ConnectStatus.SYNCING);
			
			DeviceCallback dataCallback = this.getCallback();
			
			if(dataCallback != null && alarmItem != null){
				
				dataCallback.onDeviceConfig(this.deviceInfo, alarmItem.getConfigData(), UserInfo.PEDOMETER_ALARM_CLOCK);
			}
			

			
            this.executeState(this.nextStep());

		
		}else if(this.currentStep==DfuStep.WRITE_UTC_TIME){
				
			if (this.deviceInfo.getProtocolType().equals(
					ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL.toString())) {
				
				this.currentStep = this.nextStep();
			} else {
				
				this.executeState(this.nextStep());
			}

		}else if(this.currentStep==DfuStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE){	
	
				
			// Queues an arg1 1 message with obj true, so handleMessage reports success to a
			// pending SwitchListener.
			Message message = handler.obtainMessage();

        	message.arg1 = 1;
        	message.obj  = true;

        	handler.sendMessage(message);

			this.executeState(this.nextStep());

		}else if(this.currentStep==DfuStep.WRITE_DISCONNECT){
			
			this.currentStep = this.nextStep();

		}else{

            this.executeState(this.nextStep());
		}
	}

    // Executes one step. Steps with nothing to do call this again with nextStep(), so a run of
    // skipped steps recurses. Steps that write a packet do not advance by themselves. An unknown
    // step cancels the connection.
    void executeState(DfuStep step){

    	switch (step) {
	        
        case READ_DEVICE_INFO:
        	if(this.needsDeviceInfo()){
        		super.sendPolicy(DeviceCommandPolicy.READ_DEVICE_INFO);
        		
        	}else{
        		
        		this.executeState(this.nextStep());
        	}
        	
			
			break;
		// The random number arrives on its own through storeXorKey, so this step does nothing.
		case RECEIVE_RANDOM_NUMBER:
			

			this.executeState(this.nextStep());
			break;
		case WRITE_XOR_RESULTS:
			// With no password or no key, no signed packet can be built, so the connection is
			// cancelled and the device disconnected.
			if(this.deviceInfo.getPassword() ==null||this.xorKey == null){
				
				this.cancelConnection(CloseReason.CANCEL);
			}else{
				
				byte[] buffer = CommandBuilder.buildSignedPacket(this.deviceInfo.getPassword(),this.xorKey);
				
				this.writeData(buffer);
			}

			break;
				
        case WRITE_BROADCAST_ID_ON_SYNC:
            byte[] cmd = null;
            if(this.deviceInfo.getBroadcastId() != null&&this.deviceInfo.getBroadcastId().length()>0){

                cmd = CommandBuilder.buildHexCodePacket(this.deviceInfo.getBroadcastId());
            }

            this.writeData(cmd);
            break;
	        case PROCESSING_UPLOADED_RESULTS:
	            
	        	String message = "Done,data upload finish...";
				DeviceLogger.log(this, message, 1);

	        	// Upload complete: step and status return to FREE, which connect() requires before
	        	// accepting a new request.
	        	this.currentStep = DfuStep.FREE;
	        	this.status = ConnectStatus.FREE;

	            break;
            case SET_NOTIFY_FOR_CHARACTERISTICS:
            	 // Cleared before notifications are enabled, so the key/notify gate in storeXorKey
            	 // and handleMeasureState starts closed for this attempt.
            	 this.awaitingAck = false;
            	super.writeCharacteristic(null, deviceProfile.getCharacteristics());
			break;

            case OPERATING_SET_NOTIFY_FOR_KITCHEN_SCALE:
                this.awaitingAck = false;
                super.writeCharacteristic(null, deviceProfile.getCharacteristics());
                break;
            case WRITE_USER_INFO:
            {
            	

            	byte[] data = this.currentTask.getPacket();
            	// While pairing, a nonzero bind code overwrites byte 2 of the packet, only if the
            	// packet has more than 3 bytes. The int is cast to byte, so for example 0x105
            	// becomes 0x05.
            	if(this.status == ConnectStatus.PAIRING){
            		if(data != null && data.length > 3){
            			if(this.bindCode != 0){
            				data[2] = (byte) this.bindCode;
            			}
            		}
            	}

            	this.writeData(data);
			}	            			
			
				break;
            case WRITE_START_MEASURE_COMMAND_TO_DEVICE:

            	// The single-byte 'X' command goes only to an A3_3 device that has a result
            	// listener waiting; the break leaves the switch without advancing.
            	if(ProtocolType.A3_3 == this.protocol&& this.callbackPending){

            		// start measuring command
            		this.writeData(new byte[] { 'X' });

            		break;
            	}

    			this.executeState(this.nextStep());

                break;

            case WRITE_ALARM_CLOCK:
            	// This and the following write cases send the packet prepared in currentTask
            	// unchanged.
            	this.writeData(this.currentTask.getPacket());

			break;
            case WRITE_VIBRATION_VOICE:
				
            	this.writeData(this.currentTask.getPacket());

			break;
            case WRITE_USER_MESSAGE_TO_PEDOMETER:

				this.writeData(this.currentTask.getPacket());
			break;
            case WRITE_CURRENT_STATE_TO_PEDOMETER:

				this.writeData(this.currentTask.getPacket());
			break;
            case WRITE_TARGET_STATE_TO_PEDOMETER:

				this.writeData(this.currentTask.getPacket());
			break;
            case WRITE_UNIT_CONVERSION_TO_PEDOMETER:
				
				this.writeData(this.currentTask.getPacket());
			break;
            case WRITE_PEDOMETER_USER_INFO_DONE:
				
				// Reports cached user settings to the callback, then moves on without writing
				// anything.
				this.sendUserProfile();
				
				this.executeState(this.nextStep());
			break;
            case WAITING_TO_RECEIVE_DATA:
            	
            	// Nothing is written and no next step is started; the sequence stays here.
            	String message2 = "waiting to receive the measure data ...";
				DeviceLogger.log(this, message2, 2);
            	
			break;
            case WRITE_UTC_TIME:
				
            	this.writeData(this.currentTask.getPacket());				
				break;
            case WRITE_CURRENT_STATE_FOR_PEDOMETER_A2:
				
            	this.writeData(this.currentTask.getPacket());				
				break;
            case WRITE_DISCONNECT:
				
            	this.writeData(this.currentTask.getPacket());				
				break;
            default:
            	
            	this.cancelConnection(CloseReason.CANCEL);
				break;
	    }
          
    }
    
    // Reacts to a finished GATT operation. Under the command-start blood-pressure protocol, a
    // queued start-measure step is first moved into currentStep. Kitchen and generic-fat sessions
    // then only record the next step. Other sessions continue only while SYNCING, and only when
    // the key has arrived and awaitingAck is set. awaitingAck is cleared first, so that step runs
    // only once.
    void handleMeasureState(GattOperation operation){

    	if(this.protocol == ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL){

    		// The measurement start step is recorded and then waits for the start signal. Any
    		// other step stays queued for the flow below.
    		if(this.peekStep() == DfuStep.WRITE_START_MEASURE_COMMAND_TO_DEVICE){
    			DfuStep step = this.nextStep();
    			
    			String message;
    			message = "waiting for start to measuring,service uuid-" +
    			AddressUtils.formatUuid(this.serviceUuid);
    			
    			DeviceLogger.log(this, message,3);
                this.currentStep = step;
    		}

    	}
    	
    	
    	if(this.protocol == ProtocolType.KITCHEN_PROTOCOL||
    			this.protocol == ProtocolType.GENERIC_FAT){
    		
    			this.currentStep = this.nextStep();
    	}else{
    		
    		if(this.status == ConnectStatus.SYNCING){
    			
    			if(this.xorKeyReceived && this.awaitingAck){

                    this.awaitingAck = false;
    	            this.executeState(this.nextStep());
    			}
    			
    		}
    	}
    }

    // a characteristic the session read (device information): handed on as raw data
    void handleData(UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        DeviceCallback callback = this.getCallback();
        if (callback != null && data != null) {
            callback.onRawData(this.address, data, serviceUuid, characteristicUuid, AddressUtils.formatUuid(characteristicUuid));
        }
    }

    // rawData needs at least 5 bytes, and connect() must have allocated xorKey; otherwise these
    // array accesses throw.
    void storeXorKey(byte[] rawData){

    	// bytes 1..4 of the received packet carry the random number
        this.xorKey[0] = rawData[1];
    	this.xorKey[1] = rawData[2];
    	this.xorKey[2] = rawData[3];
    	this.xorKey[3] = rawData[4];
    			
    	this.xorKeyReceived = true;
    			
    	// If awaitingAck is already set while syncing at SET_NOTIFY_FOR_CHARACTERISTICS, the key
    	// was the last missing condition, so the sequence continues here.
    	if(ConnectStatus.SYNCING == this.status){
    				
    		if(this.currentStep==DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS){

			 if(this.xorKeyReceived && this.awaitingAck){
				
				this.executeState(this.nextStep());
			 }
    		}
    	}
    }
    
    // Stores the new state and forwards CONNECTED_SUCCESS, DISCONNECTED and CONNECTED_FAILED to
    // the callback's onDeviceDisconnected, naming the device by broadcast ID when one is set and
    // by address otherwise. Other states are only stored.
    private void notifyConnectionState(ConnectionStatus states){

    	this.setConnectState(states);

    	// failures while syncing during connect or notify setup are not reported
    	boolean flag = false;
    	if(ConnectionStatus.CONNECTED_FAILED == states||
    			ConnectionStatus.DISCONNECTED==states){
    		
    		if(ConnectStatus.SYNCING == this.status){
    			
    			if((this.currentStep==DfuStep.SET_NOTIFY_FOR_CHARACTERISTICS||this.currentStep==DfuStep.CONNECT_DEVICE)){

    				flag = true;
    			}
    		}
    	}
    	
    	if(!flag && (ConnectionStatus.CONNECTED_SUCCESS == states||
    			ConnectionStatus.DISCONNECTED==states
    			||ConnectionStatus.CONNECTED_FAILED == states)){
    		if(this.getCallback() != null){

    			String address = this.getAddress();
    			if(this.deviceInfo != null && !TextUtils.isEmpty(this.deviceInfo.getBroadcastId())){
    				
    				address = this.deviceInfo.getBroadcastId();
    			}

    			this.getCallback().onDeviceDisconnected(address,states,this);
    		}
    	}
    }

    // synchronized, so only one thread at a time runs the sendPacket/processNext pair.
    @SuppressLint("InlinedApi")
    private synchronized void writeData(byte[] buffer){

    	super.sendPacket(buffer,
        		serviceUuid, BleUuids.DATA_UUID,2
        		,CommandType2.UNKNOWN,PacketResponseType.UNKNOWN);	
        
        
    
    	this.processNext();  
    }

    // Stops timers and zeroes the reconnect count. The device is disconnected for every reason
    // except REQUEST, which stop() passes after closing GATT itself.
    @SuppressLint("NewApi")
    private void cancelConnection(CloseReason reason){
        
        super.stopTimers();

        this.reconnectCount = 0;


    	if(CloseReason.REQUEST != reason)
    	{
    		this.disconnectDevice(reason);
        }
		
    }

	// GATT is closed here before cancelConnection(REQUEST), which then skips its own disconnect.
	@Override
	public void stop() {

		super.stopTimers();
		super.resetBuffers();
		super.closeGatt();
		
		this.cancelConnection(CloseReason.REQUEST);
	}

	// With Bluetooth off it only logs, leaving the count unchanged. With count 0, 1 or 2 it
	// reconnects with a fresh data-sync queue and increments the count. At 3 it stops, resets
	// buffers and reports the device result.
	@Override
	protected void reconnectDevice() {

		boolean isOpen = BluetoothManager2.getInstance().isEnabled();
		
		if(!isOpen){

			String errorMsg = "failed to reconnect device,bluetooth status error..";
			this.postMessage(this.createMessage(deviceAddress, errorMsg, 
					LogMessageType.Reconnect_Message,  
					null, false));
			
			return;
		}
		
        int limits = 3;
        if(this.reconnectCount >= limits) {

        	String errorMsg = "no permission to reconnect=" + this.deviceAddress + 
         			"; count=" + this.reconnectCount;
 	    	
 	         this.postMessage(this.createError(deviceAddress, errorMsg,
 			   LogMessageType.Reconnect_Message, null, true));

             this.cancelConnection(CloseReason.REQUEST);

             this.resetBuffers();
             
             this.getCallback().onDeviceResult(deviceInfo,this);
        }else {

            this.prepareReconnect();
            // connect() rejects any status other than FREE, so the status is reset before
            // reconnecting.
            this.status = ConnectStatus.FREE;
            this.reconnectCount++;
            String errorMsg = "reconnect device with count=" + this.reconnectCount;
  	    	
  	        this.postMessage(this.createMessage(deviceAddress, errorMsg,
  			   LogMessageType.Reconnect_Message, null, true));
  	        
  	        Queue actions = ProtocolStacks.getDataSyncQueue(this.deviceInfo);
  	        
  	        this.connect(deviceAddress, actions, ConnectStatus.SYNCING);

        }
    }

    // If Bluetooth is off, or the session is already connected, it only logs. Otherwise it clears
    // the tasks, releases the link and sets FREE, and cancelTask disconnects 5 seconds later.
    @Override
    protected void onConnectTimeout() {

        	
		boolean isOpen = BluetoothManager2.getInstance().isEnabled();
		if(!isOpen){

			String errorMsg = "unhandle connection request,bluetooth status error..";

            this.postMessage(this.createMessage(deviceAddress, errorMsg,
					LogMessageType.Reconnect_Message, null, false));


			return;
		}
    	
        if(ConnectionStatus.CONNECTED_SUCCESS == this.connectState) {

			String warn = "no permission to cancel device connection,state=" + this.connectState;
	    	
	         this.postMessage(this.createWarning(deviceAddress, warn,
  			   LogMessageType.Warning_Message, null, true));
 
             return;
        }

    	this.clearTasks();

		this.release();

        this.status = ConnectStatus.FREE;

        handler.postDelayed(cancelTask,5000);

    }
    
    
	@Override
	public String getDeviceAddress() {
		
		return this.deviceAddress;
	}
	

	

	
	@Override
	public void connectDevice(BluetoothDevice device,
			Queue actions, boolean success,ConnectStatus status) {
		
	}

	@Override
	protected void handleMessage(Message msg) {
		
		 if (msg == null || msg.obj == null) {

	            return;
	     }
		 
		// arg1 1 delivers a one-shot result that is cleared after use; arg1 2 is data the device
		// sent, which the cipher worker parses into a measurement.
		if(1==msg.arg1){
			
			boolean success = (Boolean) msg.obj;
			
			// The listener is dropped after one delivery; further arg1 1 messages do nothing until
			// setResultCallback sets a new one.
			if(this.resultCallback != null){
				
				this.callbackPending = false;
				
				this.resultCallback.onChanged(this.deviceAddress, success);
				
				this.resultCallback =null;
			}
		} else if (2 == msg.arg1) {

            final DeviceMessage message = (DeviceMessage) msg.obj;
            byte[] command = (byte[]) message.getData();
            UUID characteristicUuid = message.getCharacteristicUuid();

            this.dataWriter.write(command, characteristicUuid);

		}
	}

	

	

	
	@Override
	public void setCallback(DeviceCallback callback) {
		
		this.callback = callback;
	}


	@Override
	protected void onReadTimeout(BleTask action) {

	}

	@Override
	protected void onWriteTimeout(BleTask action) {

	}

	@Override
	protected void onNotifyTimeout(BleTask action) {
		
	}

	@Override
	public ConnectionStatus getConnectionState() {
		
		return this.connectState;
	}

	@Override
	public void onConnectionEvent(ConnectionEvent event) {
		
		
	}

	// Arms a one-shot listener. callbackPending makes an A3_3 device receive the start command,
	// and the arg1 1 message from advanceState later reports success and clears both fields.
	public void setResultCallback(SwitchListener resultCallback) {
		
		this.resultCallback =null;
		
		this.callbackPending = true;
		this.resultCallback = resultCallback;
	}

	@Override
	public int getReconnectCount() {
		
		return this.reconnectCount;
	}

	// Starts a sync only when status is FREE, the address is a valid Bluetooth address and a queue
	// is given; otherwise it logs an error and changes nothing. On success it resets per-attempt
	// state, calls bindDevice if the adapter knows the device and its info requires binding, then
	// connects through the base session with stateListener.
	@Override
	public void connect(String address, Queue actions,
			ConnectStatus status) {

        if(ConnectStatus.FREE != this.status) {

			String error = "failed to send connect device request,status error=" + this.status;

            this.postMessage(this.createError(this.deviceInfo.getDeviceId(),
					error, LogMessageType.Warning_Message, null, false));
			
			return;
		}
		
		if(!BluetoothAdapter.checkBluetoothAddress(address) || actions == null) {

			String error = "failed to send connect device request with address=" + address;

            this.postMessage(this.createError(this.deviceInfo.getDeviceId(),
					error, LogMessageType.Warning_Message, null, false));
			
			return;
		}
		this.resetState();
		
		BluetoothDevice device =  BluetoothManager2.getInstance().getDevice(address);
		if(null!=device)
		{
			if(this.deviceInfo!=null&&this.deviceInfo.isBindRequired())
			{
				BluetoothManager2.getInstance().bindDevice(device);
			}
		}
		
		
		super.connectDevice(address, actions, this.stateListener, status);
		
	}

	@Override
	public UpgradeState getUpgradeState() {
		return null;
	}
}
