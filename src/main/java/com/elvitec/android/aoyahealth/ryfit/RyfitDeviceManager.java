/*
 * Binds to BluetoothService and listens for its GATT broadcasts, turning the app's calls into hex
 * command strings sent through the service. Hex packets coming back are turned into events for
 * every registered RyfitEventListener. Each incoming packet is split on spaces and dispatched by
 * its first or second token to a handler, which parses the hex fields and builds HealthRecord or
 * ActivityRecord objects. For multi-part transfers the handler keeps the parts in shared fields,
 * sends an FA acknowledgement for each part, and notifies listeners when the last part arrives.
 * The service reference exists only after binding completes, and release undoes the binding and
 * receiver registration made by the constructor.
 */
package com.elvitec.android.aoyahealth.ryfit;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.elvitec.android.aoyahealth.ryfit.listener.RyfitEventListener;
import com.elvitec.android.aoyahealth.ryfit.model.ActivityRecord;
import com.elvitec.android.aoyahealth.ryfit.model.HealthRecord;
import com.elvitec.android.aoyahealth.ryfit.receiver.RyfitBroadcastReceiver;
import com.elvitec.android.aoyahealth.ryfit.service.BluetoothService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RyfitDeviceManager {

    private static final String LOG_TAG = RyfitDeviceManager.class.getSimpleName();
    private Context context;
    /**
     * Null until onServiceConnected runs, and null again after onServiceDisconnected. Most send
     * methods use it without a check, so calling them before binding throws NullPointerException.
     */
    private BluetoothService service;
    /**
     * The last device passed to connectDevice. If it was set before binding finished,
     * onServiceConnected connects to it.
     */
    private BluetoothDevice device;
    private List<RyfitEventListener> listeners;
    /**
     * Set true only after the service initializes. connectDevice uses it to decide whether it can
     * connect at once.
     */
    private boolean connected = false;
    /**
     * Used to drop an exact repeat of the previous D0 or B5 packet, so a resent part is not stored
     * or acknowledged twice.
     */
    private String lastPacket = ""; //最後收到的信息包
    /**
     * B5 activity parts accumulate here until the last part arrives. The list is cleared by
     * stopMeasuring and by an FB A5 packet whose third token is 01.
     */
    private List<ActivityRecord> activityRecords = new ArrayList<ActivityRecord>();
    /**
     * The record being filled across two D0 or D1 parts: the first part creates it and sets time
     * and field1–3, and the second part adds field4–9.
     */
    private HealthRecord currentMeasurement;
    /**
     * Complete D1 records for one download. sendC1Command replaces the list, so a new download
     * starts empty while listeners still holding the old list keep its contents.
     */
    private List<HealthRecord> measurements = new ArrayList<HealthRecord>();

    public RyfitDeviceManager(Context context) {
        this.context = context;
        listeners = new ArrayList<RyfitEventListener>();
        // Binding is asynchronous, so service stays null until the connection callback runs.
        // BIND_AUTO_CREATE starts the service if it is not running.
        this.context.bindService(new Intent(context,BluetoothService.class),serviceConnection, Context.BIND_AUTO_CREATE);
        // The receiver stays registered until release is called.
        this.context.registerReceiver(receiver,buildIntentFilter());
    }


    /**
     * Appends the caller's hex text to the fixed prefix without checking it, e.g. sendA1A5("01")
     * sends "A1A501".
     */
    public void sendA1A5(String string) {
        service.sendCommand("A1A5"+string);
    }

    public void requestStatus(){
        service.sendCommand("A15A");
    }

    public void requestVersion() {
        service.sendCommand("AA01E5");
    }

    public void requestSyncStart() {
        service.sendCommand("E4534554");
    }

    public void requestMac() {
        service.sendCommand("E34D4143");
    }

    public void requestDeviceState() {
        service.sendCommand("E2");
    }

    public void requestDeviceInfo(){service.sendCommand("E1");}

    public void addListener(RyfitEventListener listener){
        // Duplicates are not checked, so a listener added twice receives every event twice.
        listeners.add(listener);
    }

    public void removeListener(RyfitEventListener listener){
        if (listeners.contains(listener)){
            // Removing a listener that was never added does nothing.
            listeners.remove(listener);
        }
    }

    public void stopMeasuring(){
        // This is the only command method that checks for an unbound service. It logs and returns
        // without clearing the stored records.
        if(service == null){
            Log.e(LOG_TAG,"bluetoothLService is null!");
            return;
        }
        service.sendCommand("A5");
        // Drops any B5 parts collected so far.
        activityRecords.clear();
    }

    public void sendA2Command(String command){
        service.sendCommand("A2"+command);
    }

    public void sendA3Config(String start, String high, String hold, String unit){
        // Height is sent as half-unit steps above 100. For example, high "120" gives (120-100)/0.5
        // = 40, sent as "40". A non-numeric value throws NumberFormatException to the caller, and
        // the receive side applies the inverse, 100 + 0.5 × value.
        Integer dp = (int)((Integer.parseInt(high)-100)/0.5);
        service.sendConfigCommand("A3",start,String.valueOf(dp),hold,unit);
    }

    public void sendA0Command(String command){
        service.sendCommand("A0"+command);
    }

    public void sendA4Command(String command){
        service.sendCommand("A4"+command);
    }

    public void sendC0Config(String time, String high, String cuff, String lead){
        // Same encoding as sendA3Config. "101" gives 2, and values below 100 give negative
        // numbers, e.g. "90" gives -20.
        Integer dp = (int)((Integer.parseInt(high) - 100)/0.5);
        service.sendConfigCommand("C0",time,String.valueOf(dp),cuff,lead);
    }

    public void sendC1Command(String command){
        // Starts a fresh list before the request, so D1 parts from this download are not mixed
        // with an earlier one.
        measurements = new ArrayList<HealthRecord>();
        service.sendCommand("C1"+command);
    }

    public void sendA1Config(String start, String high, String hold, String unit){
        // Same height encoding as sendA3Config, sent with the A1 prefix.
        Integer dp = (int)((Integer.parseInt(high) - 100)/0.5);
        service.sendConfigCommand("A1",start,String.valueOf(dp),hold,unit);
    }

    public void disconnect(){
        // Does nothing while unbound. It leaves the binding and the receiver in place; only
        // release removes them.
        if (service!=null){
            service.disconnect();
        }
    }

    public void sendC2Command(String command){
        service.sendCommand("C2"+command);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when a bound service is lost unexpectedly, not as a result of
            // unbindService.
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((BluetoothService.LocalBinder) binder).getService();
            // If initialization fails, service is still set but connected stays false, and a
            // stored device is not connected.
            if (!service.initialize()) {
                Log.e(LOG_TAG, "Unable to initialize Bluetooth");
                return;
            }
            connected = true;
            // Connects a device that was passed to connectDevice before binding finished.
            if(device != null){
                service.connect(device.getAddress());
            }
            Log.e(LOG_TAG,"mBluetoothLeService is okay");
        }

    };

    /**
     * 注销广播接收器并释放绑定的服务
     */
    public void release(){
        // Meant to be called once per manager. Unregistering or unbinding a second time makes
        // Android throw IllegalArgumentException.
        this.context.unregisterReceiver(receiver);
        this.context.unbindService(serviceConnection);
    }

    public void connectDevice(BluetoothDevice device){
        // The device is stored, so a call made before the service is initialized is connected
        // once binding completes.
        this.device = device;
        if(connected){
            service.connect(device.getAddress());
        }
    }

    public IntentFilter buildIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        // These action strings must match the ones the service broadcasts; any mismatch means the
        // matching events never arrive here.
        intentFilter.addAction("com.chronocloud.ryfibluetoothlibrary.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.chronocloud.ryfibluetoothlibrary.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.chronocloud.ryfibluetoothlibrary.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.chronocloud.ryfibluetoothlibrary.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        return intentFilter;
    }

    /**
     * Routes each broadcast kind to one method. Connect and discovery events are ignored,
     * disconnects go to every listener, and data packets are parsed in onDataAvailable.
     */
    RyfitBroadcastReceiver receiver = new RyfitBroadcastReceiver(new RyfitBroadcastReceiver.ReceiverListener() {
        @Override
        public void onGattConnected(Context context, Intent intent) {
        }

        @Override
        public void onGattDisconnected(Context context, Intent intent) {
            Log.e(LOG_TAG,"断开蓝牙连接");
            // Only listeners are told of the disconnect; connected and service in this class are
            // left unchanged.
            for(RyfitEventListener listener : listeners){
                listener.onDisconnected(context,intent);
            }
        }

        @Override
        public void onServicesDiscovered(Context context, Intent intent) {

        }

        @Override
        public void onDataAvailable(Context context, Intent intent) {
            // The payload is expected as space-separated hex tokens such as "D0 01 ..."; a missing
            // extra is ignored.
            String packet = intent.getStringExtra("com.chronocloud.ryfibluetoothlibrary.le.EXTRA_DATA");

            if (packet == null){
                return;
            }
            String[] byte_array = packet.split(" ");

            try {
                // Any packet whose first token is F8, alone or followed by more tokens, is
                // answered with sendTimeSync and is not handled any further.
                if (packet.trim().equals("F8")) {
                    sendTimeSync();
                }else if (byte_array.length == 2 && byte_array[0].equals("F8")) {
                    sendTimeSync();
                }else if(byte_array[0].trim().equals("F8")){
                    sendTimeSync();
                }else{
                    // Single-token packets other than F8 are ignored. Handlers index further
                    // tokens, and a packet that is too short or has bad hex ends in the catch
                    // below.
                    if (byte_array.length >= 2) {
                        if (byte_array[0].equals("FB") && byte_array[1].equals("F8")) {
                            for (RyfitEventListener listener : listeners) {
                                listener.onTimeSyncAck(context,intent);
                            }
                        } else if (byte_array[0].equals("D2")) {
                            handleD2(byte_array);
                        } else if (byte_array[0].equals("D0") && !lastPacket.equals(packet)) {
                            lastPacket = packet;
                            handleD0(byte_array);
                        } else if (byte_array[0].equals("FB") && byte_array[1].equals("A5")) {
                            // An FB A5 packet whose third token is 01 clears the activity list and
                            // then hands it, now empty, to listeners.
                            if (Integer.parseInt(byte_array[2], 16) == 1) {
                                activityRecords.clear();
                                for (RyfitEventListener listener : listeners) {
                                    listener.onActivityRecords(context,intent,activityRecords);
                                }
                            }
                        } else if (byte_array[0].equals("B5") && !lastPacket.equals(packet)) {
                            lastPacket = packet;
                            handleB5Record(byte_array);
                            // Acknowledges this part with tokens 1 and 2, e.g. "B5 03 05 ..."
                            // sends "FAB50305". When the two tokens are equal, as in "05 05", the
                            // collected list is delivered.
                            service.sendCommand("FAB5"+byte_array[1]+byte_array[2]);
                            if(byte_array[1].equals(byte_array[2])){
                                for (RyfitEventListener listener : listeners) {
                                    listener.onActivityRecords(context,intent,activityRecords);
                                }
                            }
                        }else if(byte_array[1].equals("A1")){
                            handleA1(byte_array);
                        }else if(byte_array[1].equals("C1")){
                            handleC1(byte_array);
                        }else if(byte_array[0].equals("D1")){
                            handleD1(byte_array);
                        }else if(byte_array[1].equals("C2")){
                            handleC2(byte_array);
                        }else if(byte_array[1].equals("A2")){
                            handleA2(byte_array);
                        }else if(byte_array[1].equals("A3")){
                            handleA3(byte_array);
                        }else if(byte_array[1].equals("A0")){
                            handleA0(byte_array);
                        }

                        // This second chain runs after the first one whatever its result, so the
                        // same packet is also checked for the A4, C0 and E1–E5 codes.
                        if (byte_array[1].equals("A4")){
                            handleA4(byte_array);
                        }else if(byte_array[1].equals("C0")){
                            handleC0(byte_array);
                        }else if(byte_array[1].equals("E1")){
                            handleE1(byte_array);
                        }else if(byte_array[1].equals("E2")){
                            handleE2(byte_array);
                        }else if(byte_array[1].equals("E4")){
                            handleE4(byte_array);
                        }else if(byte_array[1].equals("E3")){
                            handleMacAddress(byte_array);
                        }else if(byte_array[1].equals("E5")){
                            handleE5(byte_array);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException | NumberFormatException e) {
                Log.e(LOG_TAG, "Malformed packet: " + packet, e);
            }
        }
    });


    private void handleE5(String[] byte_array){
        for(RyfitEventListener listener : listeners){
            // Listeners get the third token as a number, e.g. "0A" becomes 10. handleE4, handleE2,
            // handleE1 and handleC2 decode it the same way.
            listener.onE5Result(Integer.parseInt(byte_array[2],16));
        }
    }

    /**
     * Byte index 2~7 mac address
     */
    private void handleMacAddress(String[] byte_array){
        // Tokens 7 down to 2 are joined in reverse, so "xx E3 01 02 03 04 05 06" gives
        // "06:05:04:03:02:01". Hex case is kept as received.
        String mac = byte_array[7]+":"+byte_array[6]+":"+byte_array[5]+":"+byte_array[4]+":"+byte_array[3]+":"+byte_array[2];
        for(RyfitEventListener listener : listeners){
            listener.onMacAddress(mac);
        }
    }

    private void handleE4(String[] byte_array){
        for(RyfitEventListener listener : listeners){
            listener.onE4Result(Integer.parseInt(byte_array[2],16));
        }
    }

    private void handleE2(String[] byte_array){
        for(RyfitEventListener listener : listeners){
            listener.onE2Result(Integer.parseInt(byte_array[2],16));
        }
    }

    private void handleE1(String[] byte_array){
        for(RyfitEventListener listener : listeners){
            listener.onE1Result(Integer.parseInt(byte_array[2],16));
        }
    }

    private void handleD1(String[] byte_array){

        // An odd third token starts a record and an even one completes it, so tokens 01 and 02
        // together form one record.
        if(Integer.parseInt(byte_array[2],16) % 2 != 0) { //第一筆
            currentMeasurement = new HealthRecord();
            // 秒数以2000-01-01为起点，按小端序存放
            String time = byte_array[7] + byte_array[6] + byte_array[5] + byte_array[4];
            Integer seconds = Integer.valueOf(Integer.parseInt(time, 16));
            // The fixed offset is added, and the product is computed in long because seconds ×
            // 1000 would overflow int.
            seconds += 946656000;
            Date d = new Date((long) seconds * 1000);
            // Formats in the phone's default time zone and locale.
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sfd.format(d);
            Log.i("info", "time:" + time);
            currentMeasurement.setTime(time);
            // Two-token values here are big-endian and divided by 10, e.g. "01 2C" → 0x012C = 300
            // → 30.0.
            double pr = (Integer.parseInt(byte_array[8] + byte_array[9], 16))/10.0;
            currentMeasurement.setField1(String.valueOf(pr));
            double rsp = (Integer.parseInt(byte_array[10] + byte_array[11], 16))/10.0;
            currentMeasurement.setField2(String.valueOf(rsp));
            double temp = (Integer.parseInt(byte_array[12] + byte_array[13], 16))/10.0;
            currentMeasurement.setField3(String.valueOf(temp));
        } else { //偶數，有2數據
            // Relies on a preceding odd part having created currentMeasurement; otherwise this
            // part writes into a null or an older record.
            double ecg = (Integer.parseInt(byte_array[4] + byte_array[5], 16))/10.0;
            currentMeasurement.setField4(String.valueOf(ecg));
            double nibp  =(Integer.parseInt(byte_array[6] + byte_array[7], 16))/10.0;
            currentMeasurement.setField5(String.valueOf(nibp));
            // Unlike its neighbours this value is not divided by 10. The next field goes through a
            // double, so "02" is stored as "2.0".
            Integer dp = (Integer.parseInt(byte_array[8] + byte_array[9], 16));
            currentMeasurement.setField6(String.valueOf(dp));
            double sp = (Integer.parseInt(byte_array[10] + byte_array[11], 16))/10.0;
            currentMeasurement.setField7(String.valueOf(sp));
            double nibp_mode = Integer.parseInt(byte_array[12], 16);
            currentMeasurement.setField8(String.valueOf(nibp_mode));
            Integer accuracy_flag = Integer.parseInt(byte_array[13], 16);
            currentMeasurement.setField9(String.valueOf(accuracy_flag));
            // Each odd part creates a new object, so every odd/even pair adds exactly one entry to
            // the list.
            measurements.add(currentMeasurement);
        }

        if (service != null) {
            // Each part is acknowledged with its first three tokens, e.g. "D1 04 03 ..." sends
            // "FAD10403". With no service, neither the acknowledgement nor the list delivery
            // happens.
            service.sendCommand("FA"+byte_array[0]+byte_array[1]+byte_array[2]);
            // Listeners get the whole list when tokens 1 and 2 are equal, e.g. "D1 04 04".
            if (Integer.parseInt(byte_array[1], 16) == Integer.parseInt(byte_array[2], 16)) {
                for(RyfitEventListener listener : listeners){
                    listener.onHealthRecords(measurements);
                }
            }
        }
    }

    private void handleC1(String[] byte_array){
        // A third token of 00 reports an empty download as a null list. Any other value does
        // nothing here.
        if (Integer.parseInt(byte_array[2], 16) == 0) {//沒有資料
            for(RyfitEventListener listener : listeners){
                listener.onHealthRecords((List<HealthRecord>) null);
            }
        }
    }

    private void handleC2(String[] byte_array){
        for(RyfitEventListener listener : listeners){
            listener.onC2Result(Integer.parseInt(byte_array[2],16));
        }
    }

    private void handleD2(String[] byte_array){
        // Token 1 goes to listeners as a number, and tokens 2–3 as a big-endian value divided by
        // 10, so "D2 01 00 7B" gives 1 and 12.3.
        String bv = byte_array[2] + byte_array[3];
        for(RyfitEventListener listener : listeners){
            listener.onD2Status(Integer.parseInt(byte_array[1],16),Integer.parseInt(bv,16)/10.0);
        }
    }

    private void handleD0(String[] byte_array){

        // Unlike D1, only a third token of exactly 01 starts a record. Every other value completes
        // it and passes it straight to listeners without adding it to measurements.
        if(Integer.parseInt(byte_array[2],16) == 1){ //第一筆
            currentMeasurement = new HealthRecord();
            // 秒数以2000-01-01为起点，按小端序存放
            String time = byte_array[7] + byte_array[6] + byte_array[5] + byte_array[4];
            Integer seconds = Integer.valueOf(Integer.parseInt(time, 16));
            seconds += 946656000;
            Date d = new Date((long) seconds * 1000);
            SimpleDateFormat sfd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            time = sfd.format(d);
            Log.i("info", "time:" + time);
            currentMeasurement.setTime(time);
            double pr = (Integer.parseInt(byte_array[8] + byte_array[9], 16))/10.0;
            currentMeasurement.setField1(String.valueOf(pr));
            double rsp = (Integer.parseInt(byte_array[10] + byte_array[11], 16))/10.0;
            currentMeasurement.setField2(String.valueOf(rsp));
            double temp = (Integer.parseInt(byte_array[12] + byte_array[13], 16))/10.0;
            currentMeasurement.setField3(String.valueOf(temp));
        }else{
            double ecg = (Integer.parseInt(byte_array[4]+byte_array[5], 16))/10.0;
            currentMeasurement.setField4(String.valueOf(ecg));
            double nibp = (Integer.parseInt(byte_array[6] + byte_array[7], 16))/10.0;
            currentMeasurement.setField5(String.valueOf(nibp));
            Integer dp = (Integer.parseInt(byte_array[8] + byte_array[9], 16));
            currentMeasurement.setField6(String.valueOf(dp));
            double sp = (Integer.parseInt(byte_array[10] + byte_array[11], 16))/10.0;
            currentMeasurement.setField7(String.valueOf(sp));
            double nibp_mode = Integer.parseInt(byte_array[12], 16);
            currentMeasurement.setField8(String.valueOf(nibp_mode));
            Integer accuracy_flag = Integer.parseInt(byte_array[13], 16);
            currentMeasurement.setField9(String.valueOf(accuracy_flag));
            for (RyfitEventListener listener : listeners) {
                listener.onHealthRecord(currentMeasurement);
            }
        }

        // Both parts are acknowledged in the same form as in handleD1.
        if (service != null) {
            service.sendCommand("FA"+byte_array[0]+byte_array[1]+byte_array[2]);
        }
    }

    private void handleC0(String[] byte_array){
        // The third token is mapped to 1, 0, or -1 for any other value. handleA0, handleA2 and
        // handleA3 use the same mapping.
        if (Integer.parseInt(byte_array[2], 16) == 1) {
            for(RyfitEventListener listener : listeners){
                listener.onC0State(1);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 0) {
            for(RyfitEventListener listener : listeners){
                listener.onC0State(0);
            }
        } else {
            for(RyfitEventListener listener : listeners){
                listener.onC0State(-1);
            }
        }
    }

    private void handleA4(String[] byte_array){
        // A third token of 01 means no record, and listeners get null. Otherwise tokens 3–5 fill a
        // record, with token 3 decoded back to a height: "28" = 40 → 100 + 0.5 × 40 = 120.
        if (Integer.parseInt(byte_array[2], 16) == 1) {
            for(RyfitEventListener listener : listeners){
                listener.onActivityRecord((ActivityRecord)null);
            }
        } else {
            Integer pi = (int) (100 + 0.5 * Integer.parseInt(byte_array[3], 16));
            ActivityRecord record = new ActivityRecord();
            record.setField5(String.valueOf(Integer.parseInt(byte_array[4],16)));
            record.setField4(String.valueOf(pi));
            record.setField6(String.valueOf(Integer.parseInt(byte_array[5],16)));
            for(RyfitEventListener listener : listeners){
                listener.onActivityRecord(record);
            }
        }
    }

    private void handleA0(String[] byte_array){
        if (Integer.parseInt(byte_array[2], 16) == 1) {
            for(RyfitEventListener listener : listeners){
                listener.onA0State(1);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 0) {
            for(RyfitEventListener listener : listeners){
                listener.onA0State(0);
            }
        } else {
            for(RyfitEventListener listener : listeners){
                listener.onA0State(-1);
            }
        }
    }

    private void handleA3(String[] byte_array){
        if (Integer.parseInt(byte_array[2], 16) == 1) {
            for(RyfitEventListener listener : listeners){
                listener.onA3State(1);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 0) {
            for(RyfitEventListener listener : listeners){
                listener.onA3State(0);
            }
        } else {
            for(RyfitEventListener listener : listeners){
                listener.onA3State(-1);
            }
        }
    }

    private void handleA2(String[] byte_array){
        if (Integer.parseInt(byte_array[2], 16) == 1) {
            for(RyfitEventListener listener : listeners){
                listener.onA2State(1);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 0) {
            for(RyfitEventListener listener : listeners){
                listener.onA2State(0);
            }
        } else {
            for(RyfitEventListener listener : listeners){
                listener.onA2State(-1);
            }
        }
    }

    private void handleA1(String[] byte_array){
        // Values 0–3 go to onA1State and 4 to onA1Alert. Value 5 passes tokens 3–5 joined as one
        // string, and any other value is ignored.
        if (Integer.parseInt(byte_array[2], 16) == 0) {
            for(RyfitEventListener listener : listeners){
                listener.onA1State(0);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 1) {
            for(RyfitEventListener listener : listeners){
                listener.onA1State(1);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 2) {
            for(RyfitEventListener listener : listeners){
                listener.onA1State(2);
            }
        }else if (Integer.parseInt(byte_array[2], 16) == 3) {
            for(RyfitEventListener listener : listeners){
                listener.onA1State(3);
            }
        }else if (Integer.parseInt(byte_array[2], 16) == 4) {
            for(RyfitEventListener listener : listeners){
                listener.onA1Alert(4);
            }
        } else if (Integer.parseInt(byte_array[2], 16) == 5) {//byte index 3~5
            for(RyfitEventListener listener : listeners){
                listener.onA1Data(byte_array[3]+byte_array[4]+byte_array[5]);
            }
        }
    }

    /**
     * 記錄活動
     */
    private void handleB5Record(String[] byte_array){
        // Uses the inverse of the config height encoding with truncation, e.g. "29" = 41 → 100 +
        // 20.5 = 120.5, cast to 120.
        Integer pi = (int) (100 + 0.5 * Integer.parseInt(byte_array[4],16));
        ActivityRecord record = new ActivityRecord();
        // Tokens 0–3 and 5–6 are stored as decimal strings. Because only B5 packets reach this
        // method, field0 is always 181.
        record.setField0(String.valueOf(Integer.parseInt(byte_array[0],16)));
        record.setField1(String.valueOf(Integer.parseInt(byte_array[1],16)));
        record.setField2(String.valueOf(Integer.parseInt(byte_array[2],16)));
        record.setField3(String.valueOf(Integer.parseInt(byte_array[3],16)));
        record.setField4(String.valueOf(pi));
        record.setField5(String.valueOf(Integer.parseInt(byte_array[5],16)));
        record.setField6(String.valueOf(Integer.parseInt(byte_array[6],16)));
        activityRecords.add(record);
    }

    /**
     * 同步時間（以2000-01-01為起點的秒數，按小端序發送）
     */
    private void sendTimeSync() {
        // Produces the offset seconds as uppercase hex, and the bytes are sent in reverse, so
        // "1A2B3C4D" becomes "FAF84D3C2B1A". A result shorter than eight digits, or an unbound
        // service, sends nothing.
        String timestamp = Integer.toHexString((int) (System.currentTimeMillis() / 1000) - 946656000).toUpperCase();
        if (timestamp != null && timestamp.length() == 8 && service != null) {
            service.sendCommand("FAF8" + timestamp.substring(6) + timestamp.substring(4, 6) + timestamp.substring(2, 4) + timestamp.substring(0, 2));
        }
    }


}
