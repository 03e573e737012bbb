/*
 * Runs as a started Android service that owns one BLE GATT connection to a pillow device and
 * relays commands and results between the app and the device through broadcasts. Request actions
 * arrive at commandReceiver, which builds a frame with CommandBuilder and hands it to sendCommand;
 * the frame is written to the command characteristic after a short delay, and a shared timeout
 * timer starts. Replies arrive as notifications in gattCallback, are unpacked and checksum-checked
 * by handleReceivedPacket, and sendResultBroadcast turns them into success, failure or timeout
 * broadcasts. History-data replies are also split at a daily boundary and stored through
 * DataBaseManager. Commands depend on connectDevice, service discovery and
 * configureCharacteristics having run in that order.
 */
package com.elvitec.android.aoyahealth.pillow.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.activity.PillowActivity;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.pillow.ble.BleConstants;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecord;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecordDetail;
import com.elvitec.android.aoyahealth.pillow.protocol.CommandBuilder;
import com.elvitec.android.aoyahealth.pillow.protocol.FrameCodec;
import com.elvitec.android.aoyahealth.pillow.protocol.FrameReader;
import com.elvitec.android.aoyahealth.pillow.util.ByteUtils;
import com.elvitec.android.aoyahealth.pillow.util.DateUtils;
import com.elvitec.android.aoyahealth.utils.AppConstants;
import com.elvitec.android.aoyahealth.utils.LogUtils;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 后台服务：持有bluetoothGatt对象，反复的收发数据。
 */

public class BluetoothLeService extends Service {

    /**
     * Status codes passed to sendResultBroadcast, where each command branch maps SUCCESS, FAILED
     * and TIME_OUT to its own action; no branch there tests for PENDING.
     */
    public static final int STATUS_SUCCESS = 0; // 执行成功
    public static final int STATUS_FAILED = 1;  // 执行失败
    public static final int STATUS_TIME_OUT = 2; // 执行超时
    public static final int STATUS_PENDING = 3; // 执行中
    /**
     * Static flag that is true from onCreate until onDestroy, so other code can check whether the
     * service exists without binding to it.
     */
    public static boolean isRunning = false; // BluetoothService 是否在运行


    private String logTag = BluetoothLeService.class.getName();
    /**
     * Set by connectDevice and cleared by closeGatt; sendCommand and configureCharacteristics
     * depend on it being non-null.
     */
    private BluetoothGatt bluetoothGatt; // Gatt对象
    /**
     * Both characteristics are filled by configureCharacteristics after service discovery;
     * notifications on this one feed handleReceivedPacket, and sendCommand writes frames to
     * commandCharacteristic.
     */
    private BluetoothGattCharacteristic notifyCharacteristic; // 通知的属性
    private BluetoothGattCharacteristic commandCharacteristic; // 命令的属性
    /**
     * Overwritten just before each sendResultBroadcast call and passed to it as the status;
     * nothing else reads it.
     */
    private int resultStatus = -1;  // 结果的状态
    /**
     * Read only once, when timeoutTimer is constructed during field initialisation, so changing it
     * later does not change the timer's length.
     */
    private long timeoutMillis = 5 * 1000; // 超时时间
    /**
     * Loaded from preferences when a history request arrives, then stamped as the name on every
     * sleep and snore row saved from the replies.
     */
    private String userId; // 用户的Id
    /**
     * The save helpers write through this manager, so it has to be set in onCreate before any
     * history packet can arrive.
     */
    private DataBaseManager dataBaseManager; // 数据库的管理对象
    /**
     * Created with the service, so it posts to the looper of the thread that constructs the
     * service; onDestroy clears its queue and sets it to null.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver is registered on each start request rather than in onCreate; onDestroy is
        // where it is unregistered.
        registerActionReceiver();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dataBaseManager = DataBaseManager.getInstance();
        isRunning = true;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(commandReceiver);
        if (handler != null) {
            // A null token removes every pending runnable, including delayed writes queued by
            // sendCommand, so no write runs after destruction.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // This only requests a disconnect; the GATT object is closed later in
        // onConnectionStateChange when the disconnected state is reported.
        disconnectGatt();
        Log.d(logTag, "BluetoothLeService Destroy");
        isRunning = false;
    }

    /**
     * @name: 注册事件的广播接收者
     */

    private void registerActionReceiver() {
        // These action strings must match the cases in commandReceiver's switch; an action listed
        // here but not there is delivered and ignored, and one handled there but not listed here
        // never arrives.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_connect_ble");
        intentFilter.addAction("action_close_connect");
        intentFilter.addAction("action_firmware_version");
        intentFilter.addAction("action_product_uid");
        intentFilter.addAction("action_system_reset");
        intentFilter.addAction("action_self_check");
        intentFilter.addAction("action_update_time");
        intentFilter.addAction("action_status_info");
        intentFilter.addAction("action_choice_mode");
        intentFilter.addAction("action_sensitivity");
        intentFilter.addAction("action_night_light");
        intentFilter.addAction("action_sense_light");
        intentFilter.addAction("action_history_data");
        intentFilter.addAction("action_receive_history_data");
        intentFilter.addAction("action_update_firmware");
        // On API 33 and later the receiver is registered as not exported, so only broadcasts sent
        // from within this app reach it; older releases use the two-argument form.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(commandReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(commandReceiver, intentFilter);
        }
    }


    /**
     * 等待设备执行结果
     * @name: 向Activity发送执行结果的广播
     */

    public void sendResultBroadcast(byte command, byte[] result, int status) {
        // The command byte comes from byte index 3 of a frame, or from lastCommand on failure and
        // timeout, and selects a family of actions; the status picks the suffix. A command byte
        // with no case here sends nothing.
        LogUtils.debug(logTag, "sendResultBroadcast" + command);
        Intent intent = new Intent();
        // Firmware version, product ID, status info and mode replies attach the whole frame as the
        // device_back_data_result extra on success; the other commands send the action alone. For
        // example, command 6 with STATUS_SUCCESS broadcasts action_firmware_version_success
        // carrying the frame.
        switch (command) {
            case 6:   //固件版本
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_firmware_version_success");
                    intent.putExtra("device_back_data_result", result);
                } else if (status == STATUS_FAILED) {
                    intent.setAction("actrion_firmware_version_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_firmware_version_time_out");
                }
                sendBroadcast(intent);
                break;
            case 4:  //设备ID
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_product_uid_success");
                    intent.putExtra("device_back_data_result", result);
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_product_uid_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_product_uid_time_out");
                }
                sendBroadcast(intent);
                break;
            case 3:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_system_reset_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_system_reset_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_system_reset_time_out");
                }
                sendBroadcast(intent);
                break;
            case 1:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_self_check_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_self_check_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_self_check_time_out");
                }
                sendBroadcast(intent);
                break;
            case 5:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_update_time_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_update_time_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_update_time_time_out");
                }
                sendBroadcast(intent);
                break;
            case 2:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_status_info_success");
                    intent.putExtra("device_back_data_result", result);
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_status_info_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_status_info_time_out");
                }
                sendBroadcast(intent);
                break;
            case 7:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_choice_mode_success");
                    intent.putExtra("device_back_data_result", result);
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_choice_mode_failed");

                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_choice_mode_time_out");
                }
                sendBroadcast(intent);
                break;
            case 8:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_sensitivity_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_sensitivity_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_sensitivity_time_out");
                }
                sendBroadcast(intent);
                break;
            case 9:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_night_light_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_night_light_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_night_light_time_out");
                }
                sendBroadcast(intent);
                break;
            case 10:
                if (status == STATUS_SUCCESS) {
                    intent.setAction("action_sense_light_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_sense_light_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_sense_light_time_out");
                }
                sendBroadcast(intent);
                break;
            case 12:
                // Command 12 carries history data, and byte index 6 of the frame decides the case:
                // 0 sends the finish action, while any other value with a matching checksum is
                // first stored by dispatchRecordData and then reported as success.
                if (result != null && status == STATUS_SUCCESS && result[6] == 0) {
                    intent.setAction("action_receive_history_data_finish");
                    LogUtils.debug(logTag, "BluetoothLeService同步数据完成");
                    // Clears the shared flag that commandReceiver sets on action_history_data, so
                    // PillowActivity sees the sync as over.
                    PillowActivity.isSyncing = false;
                } else if (result != null && status == STATUS_SUCCESS) {
                    LogUtils.debug("BluetoothLeService成功");
                    dispatchRecordData(result);
                    intent.setAction("action_receive_history_data_success");
                } else if (status == STATUS_FAILED) {
                    intent.setAction("action_receive_history_data_failed");
                } else if (status == STATUS_TIME_OUT) {
                    intent.setAction("action_receive_history_data_time_out");
                }
                sendBroadcast(intent);
                break;
        }


    }

    /**
     * @name: 分发数据的类型
     */

    private void dispatchRecordData(byte[] result) {
        // Byte index 6 selects the record kind: 1 is a sleep record and 2 is a snore record; any
        // other value is dropped without saving.
        if (result[6] == 1) {
            saveSleepRecords(result);
        } else if (result[6] == 2) {
            saveSnoreRecords(result);
        }
    }


    /**
     * @name: 保存打鼾的记录
     */

    private void saveSnoreRecords(byte[] result) {

        // Three values are read at offsets 7, 15 and 23, eight bytes apart: the start, the value
        // stored as the row's duration, and the end. Start and end are in seconds, which is why
        // each is multiplied by 1000 before it goes to a millisecond helper.
        long sTime = ByteUtils.bytesToLong(result, 7);
        long avgSnoreTimes = ByteUtils.bytesToLong(result, 15);
        long eTime = ByteUtils.bytesToLong(result, 23);
        // The calendar date of the start decides which boundary the splitting begins from.
        Calendar calendar = DateUtils.toCalendar(sTime*1000);
        //当天时间的中午12点。
        long midDay = DateUtils.dayNoonMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // The start date's boundary in seconds; it then serves as a cursor that the loops below
        // move forward one boundary at a time.
        long curSeconds = midDay / 1000;
        //假定按中午12点分割这一天
        if (sTime < curSeconds) {
            // The start falls before its own date's boundary. With the boundary at 12:00, a start
            // at 08:00 and an end at 11:00 give one segment; an end at 14:00 takes the else
            // branch, which saves 08:00–12:00 and 12:00–14:00, both labelled with the start's day.
            if (eTime <= curSeconds) { //同一天内，直接计算结果
                saveSnoreSegment(avgSnoreTimes, sTime, eTime,DateUtils.formatDay(sTime*1000));
            } else {//拆分为两个时间段处理：对应于该场景：起始时间在今天的12点前，结束时间在明天的12点前
                //拆分
                //直接计算前半个
                saveSnoreSegment(avgSnoreTimes, sTime, curSeconds, DateUtils.formatDay(sTime*1000));
                //获取剩余时间
                long restTime = eTime - curSeconds;
                // restTime is measured from the first boundary; below one day (86400 s) the rest
                // is saved as one segment, still labelled with the start's day.
                if (restTime < 24 * 60 * 60) { //按总体计算
                    saveSnoreSegment(avgSnoreTimes, curSeconds, eTime, DateUtils.formatDay(sTime*1000));
                } else { //总体时间在一天以上. 则分块处理
                    //求出整天数
                    long days = restTime / (24 * 60 * 60);
                    // Each pass saves one boundary-to-boundary span and moves curSeconds to the
                    // next boundary. Example: start 10:00 on day 1, end 15:00 on day 3; restTime
                    // is 51 h and days is 2, so the loop saves day 1 12:00 to day 2 12:00 and day
                    // 2 to day 3, and the 3 h tail is saved after the loop from day 3 12:00 to
                    // 15:00.
                    for (int i = 0; i < days; i++) {
                        long t = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        saveSnoreSegment(avgSnoreTimes, curSeconds, t,DateUtils.formatDay(curSeconds*1000));
                        curSeconds = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                    }
                    // A tail is saved only when restTime is not a whole number of days; an exact
                    // multiple ends on a boundary the loop has already written.
                    if (restTime % (24 * 60 * 60) > 0) {
                        //则余下的不足一天的从新添加一个
                        saveSnoreSegment(avgSnoreTimes, curSeconds, eTime,DateUtils.formatDay(curSeconds*1000));
                    }
                }
            }
        } else { //开始时间在12点之后。
            //结束时间在当天12点至明天12点之间
            long next = DateUtils.nextDayMillis(curSeconds*1000)/1000;
            // The start is at or after its date's boundary, so the first cut point is next, the
            // following boundary; an end exactly on next still gives a single segment.
            if (eTime <= next) {
                saveSnoreSegment(avgSnoreTimes, sTime, eTime,DateUtils.formatDay(sTime*1000));
            } else {//拆分成两段处理：开始今晚12点
                //先保存今晚12点前的一段
                saveSnoreSegment(avgSnoreTimes, sTime, next,DateUtils.formatDay(sTime*1000));
                //余下的一段时间
                long restTime = eTime - next;
                //余下的时间小于一天
                if (restTime < 24 * 60 * 60) {
                    //时间整体为一段计算。
                    saveSnoreSegment(avgSnoreTimes,next, eTime,DateUtils.formatDay(next*1000));
                } else {
                    //时间超过一天
                    long days = restTime / (24 * 60 * 60);
                    // Unlike the first branch, curSeconds still holds the start date's boundary
                    // here, so each pass advances it first (to next on the first pass) and then
                    // saves up to the boundary after. Example: start 20:00 on day 1, end 14:00 on
                    // day 4; next is day 2 12:00, restTime is 50 h and days is 2, so the loop
                    // saves day 2 to day 3 and day 3 to day 4, and after one more advance the 2 h
                    // tail runs from day 4 12:00.
                    for (int i = 0; i < days; i++) {
                        //获取12点的时间
                        curSeconds = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        long t = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        //一天一天算
                        saveSnoreSegment(avgSnoreTimes, curSeconds, t,DateUtils.formatDay(curSeconds*1000));
                    }
                    //余下的首尾时间不足一天
                    if (restTime % (24 * 60 * 60) > 0) {
                        //则使余下的不足一天的从新添加一个
                        //首12点时间
                        curSeconds = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        //尾点时间
                        saveSnoreSegment(avgSnoreTimes, curSeconds, eTime,DateUtils.formatDay(curSeconds*1000));
                    }
                }
            }
        }
    }

    /**
     * Writes one snore row: user id as name, the snore value as duration, start and end in
     * seconds, and the day label as remark.
     */
    private void saveSnoreSegment(long avgSnoreTimes, long startTimes,long endTimes, String date) {
        SleepRecordDetail sleepRecord=new SleepRecordDetail();
        sleepRecord.setName(userId);
        sleepRecord.setDuration(avgSnoreTimes);
        sleepRecord.setStartTime(startTimes);
        sleepRecord.setEndTime(endTimes);
        sleepRecord.setRemark(date);
        dataBaseManager.addPillowSnore(sleepRecord);
    }

    /**
     * Sleep records use the same boundary splitting as saveSnoreRecords, but they read only a
     * start at offset 7 and an end at offset 15, with no duration value.
     */
    private void saveSleepRecords(byte[] result) {
        long sTime = ByteUtils.bytesToLong(result, 7);
        long eTime = ByteUtils.bytesToLong(result, 15);
        Calendar calendar = DateUtils.toCalendar(sTime*1000);
        //当天时间的中午12点。
        long midDay = DateUtils.dayNoonMillis(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        long curSeconds = midDay / 1000;
        //假定按中午12点分割这一天
        if (sTime < curSeconds) {
            // A span that ends on or before the start date's boundary is saved whole and labelled
            // with the start's day.
            if (eTime <= curSeconds) { //同一天内，直接计算结果
                saveSleepSegment(sTime, eTime,DateUtils.formatDay(sTime*1000));
            } else {//拆分为两个时间段处理：对应于该场景：起始时间在今天的12点前，结束时间在明天的12点前
                //获取剩余时间
                saveSleepSegment(sTime, curSeconds,DateUtils.formatDay(sTime*1000));
                // t is the time past the first boundary, in seconds; one day is 86400 s.
                long t = eTime - curSeconds;
                if (t < 24 * 60 * 60) { //在一天内按一段计算
                    saveSleepSegment(curSeconds, eTime, DateUtils.formatDay(sTime*1000));
                } else { //总体时间在一天以上. 则分块处理
                    //求出整天数
                    long days = t / (24 * 60 * 60);
                    // Whole-day stepping works as in saveSnoreRecords; each label comes from the
                    // cursor's day, so every full span is filed under the day whose boundary opens
                    // it.
                    for (int i = 0; i < days; i++) {
                        long daytime = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        saveSleepSegment(curSeconds, daytime,DateUtils.formatDay(curSeconds*1000));
                        curSeconds = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                    }
                    if (t % (24 * 60 * 60) > 0) {
                        //则使余下的从新添加一个
                        saveSleepSegment(curSeconds, eTime,DateUtils.formatDay(curSeconds*1000));
                    }
                }
            }
        } else { //开始时间在12点之后。
            //结束时间在当天12点至明天12点之间
            long next = DateUtils.nextDayMillis(curSeconds*1000)/1000;
            // For starts at or after the boundary, next is the first cut point, and an end on or
            // before it keeps the record in one piece.
            if (eTime <= next) {
                saveSleepSegment(sTime, eTime,DateUtils.formatDay(sTime*1000));
            } else {//拆分成两段处理：开始今晚12点
                //先保存今晚12点前的一段
                saveSleepSegment(sTime, next,DateUtils.formatDay(sTime*1000));
                //余下的一段时间
                long t = eTime - next;
                //余下的时间小于一天
                if (t < 24 * 60 * 60) {
                    //时间整体为一段计算。
                    saveSleepSegment(next, eTime,DateUtils.formatDay(next*1000));
                } else {
                    //时间超过一天
                    long days = t / (24 * 60 * 60);
                    // curSeconds is advanced before each save, so the first full span starts at
                    // next, and the extra advance before the tail reaches the boundary that opens
                    // the last partial day.
                    for (int i = 0; i < days; i++) {
                        //获取12点的时间
                        curSeconds = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        long daytime = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        //一天一天算
                        saveSleepSegment(curSeconds, daytime,DateUtils.formatDay(curSeconds*1000));
                    }
                    //余下的首尾时间不足一天
                    if (t % (24 * 60 * 60) > 0) {
                        //则使余下的不足一天的从新添加一个
                        //首12点时间
                        curSeconds = DateUtils.nextDayMillis(curSeconds*1000)/1000;
                        //尾点时间
                        saveSleepSegment(curSeconds, eTime,DateUtils.formatDay(curSeconds*1000));
                    }
                }
            }
        }

    }

    /**
     * Both parameters are seconds, whatever their names say: the first is the start and the second
     * is the end. The row takes its name from userId, which is set only when a history request has
     * been received.
     */
    private void saveSleepSegment(long sTime,long curSeconds, String date) {
        SleepRecord sleepRecord=new SleepRecord();
        sleepRecord.setName(userId);
        sleepRecord.setStartTime(sTime);
        sleepRecord.setEndTime(curSeconds);
        sleepRecord.setRemark(date);
        dataBaseManager.addPillowSleep(sleepRecord);
    }

    /**
     * 发现服务后，配置通知的属性和命令作属性。
     */

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public synchronized void configureCharacteristics() {
        // Called from onServicesDiscovered once discovery has succeeded. It throws
        // NullPointerException when the GATT object or either characteristic is missing, and a
        // missing service also ends in an exception on the next line.
        if (bluetoothGatt == null) {
            throw new NullPointerException();
        }
        BluetoothGattService bluetoothGattService = bluetoothGatt.getService(BleConstants.SERVICE_UUID);
        notifyCharacteristic = bluetoothGattService.getCharacteristic(BleConstants.NOTIFY_CHARACTERISTIC_UUID);
        commandCharacteristic = bluetoothGattService.getCharacteristic(BleConstants.WRITE_CHARACTERISTIC_UUID);
        // WRITE_TYPE_DEFAULT asks for a write with response, so each write is reported through
        // onCharacteristicWrite.
        commandCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        if (notifyCharacteristic == null) {
            throw new NullPointerException();
        }
        if (commandCharacteristic == null) {
            throw new NullPointerException();
        }
        // Turning on notification locally is not enough on its own; the client configuration
        // descriptor also has to be written so the device sends notifications. When that write
        // completes, onDescriptorWrite broadcasts action_ble_init_finish.
        bluetoothGatt.setCharacteristicNotification(notifyCharacteristic, true);
        BluetoothGattDescriptor descriptor = notifyCharacteristic.getDescriptor(BleConstants.CLIENT_CONFIG_DESCRIPTOR_UUID);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        bluetoothGatt.writeDescriptor(descriptor);

    }

    /**
     * 命令超时计时
     */
    private byte lastCommand;
    /**
     * One timer is shared by all commands: sendCommand starts it after each write, any
     * notification cancels it, and when it runs out it reports a timeout for lastCommand. Calling
     * start again restarts the countdown, so only the most recent command is timed.
     */
    CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, 5 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // lastCommand holds the command byte of the last frame that was written, so the
            // timeout broadcast goes out under that command's actions.
            resultStatus = STATUS_TIME_OUT;
            sendResultBroadcast(lastCommand, null, resultStatus);
            Log.i(logTag, lastCommand + "超时");
        }
    };

    /**
     *发送数据给模块
     *
     */
    private void sendCommand(final byte[] command) {

        // The write is posted to run on handler after 60 ms instead of at once, and lastCommand is
        // only recorded when that runnable runs.
        if (bluetoothGatt != null) {
            handler.postDelayed(new Runnable() {
                @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
                @Override
                public void run() {
                    // Byte index 3 is taken as the command code, the same position that
                    // handleReceivedPacket reads from replies, so every frame must have at least
                    // four bytes.
                    lastCommand = command[3];
                    commandCharacteristic.setValue(command);
                    // The boolean result is only logged, and the timer starts either way, so a
                    // write that never leaves ends in a timeout broadcast.
                    boolean result = bluetoothGatt.writeCharacteristic(commandCharacteristic);
                    Log.d(logTag, "writeCharacteristic: " + result + "发送数据：" + Arrays.toString(command));
                    timeoutTimer.start();
                }
            }, 60);
        }
    }

    /**
     * 接收到的数据
     */
    private void handleReceivedPacket(byte[] data) {

        // The raw notification value is logged before frame extraction.
        if (data != null) {
            logHexData(data, "转义前的数据包：");
        }

        // When extractFrame returns null nothing is broadcast, and since onCharacteristicChanged
        // has already cancelled the timer, no timeout follows for this command either.
        data = FrameReader.extractFrame(data);
        if (data != null) {
            logHexData(data, "收到的数据包：");
            // A value of 0x7C at byte index 3 marks a failure reply; it is reported under
            // lastCommand because byte 3 of such a reply holds that marker rather than the
            // command.
            if (data[3] == (byte) 0x7C) {
                resultStatus = STATUS_FAILED;
                sendResultBroadcast(lastCommand, data, resultStatus);
            } else {
                // The checksum covers the bytes between the first byte and the last two. For a
                // 10-byte frame the content is bytes 1 to 7 (seven bytes), which is checked
                // against the byte at index 8, and index 9 is left out.
                byte[] content = new byte[data.length - 3];
                System.arraycopy(data, 1, content, 0, content.length);
                byte checksum = FrameCodec.checksum(content);
                if (data[data.length - 2] == checksum) {
                    resultStatus = STATUS_SUCCESS;
                } else {
                    resultStatus = STATUS_FAILED;
                }
                // The reply's own command byte picks the broadcast here, not lastCommand, so a
                // late reply to an earlier command is reported under that earlier command.
                sendResultBroadcast(data[3], data, resultStatus);
            }
        }
    }

    /**
     * 接收命令的广播
     */
    BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each command action maps to one CommandBuilder request. Byte and short parameters
            // use -1 as their missing value, so an absent extra, or a real value of -1, sends
            // nothing.
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "action_connect_ble":  //连接
                        // The device arrives as a Parcelable extra; when it is absent the action
                        // is ignored.
                        BluetoothDevice device = intent.getParcelableExtra("ble_devices");
                        if (device != null) {
                            connectDevice(device);
                        }
                        break;
                    case "action_close_connect": //退出连接
                        // This only disconnects; closeGatt runs in the connection callback once
                        // the link is down.
                        disconnectGatt();
                        break;
                    case "action_firmware_version": //获取固件版本
                        LogUtils.debug("固件版本号");
                        sendCommand(CommandBuilder.buildFirmwareVersionRequest());
                        break;
                    case "action_product_uid": // 产品ID
                        sendCommand(CommandBuilder.buildProductUidRequest());
                        break;
                    case "action_system_reset": //恢复出厂设置
                        sendCommand(CommandBuilder.buildSystemReset());
                        break;
                    case "action_self_check"://模块自检
                        sendCommand(CommandBuilder.buildSelfCheck());
                        break;
                    case "action_update_time": //同步时间
                        LogUtils.debug("更新时间");
                        sendCommand(CommandBuilder.buildUpdateTime());
                        break;
                    case "action_status_info": //状态信息及参数
                        sendCommand(CommandBuilder.buildStatusInfo());
                        break;
                    case "action_choice_mode": //选择模式
                        byte mode = intent.getByteExtra("choice_mode_param", (byte) -1);
                        if (mode != -1) {
                            sendCommand(CommandBuilder.buildChoiceMode(mode));
                        }
                        break;
                    case "action_sensitivity": // 灵敏度
                        byte sensitivity = intent.getByteExtra("sensitivity_param", (byte) -1);
                        if (sensitivity != -1) {
                            sendCommand(CommandBuilder.buildSensitivity(sensitivity));
                        }
                        break;
                    case "action_night_light": //夜灯模式
                        // The extra is read as four consecutive bytes and passed to
                        // buildNightLight in that order, so the array must hold at least four.
                        byte[] colorValue = intent.getByteArrayExtra("night_light_param");
                        sendCommand(CommandBuilder.buildNightLight(colorValue[0], colorValue[1], colorValue[2], colorValue[3]));
                        break;
                    case "action_sense_light": //感光灯模式
                        short sensitive = intent.getShortExtra("sense_light_param", (short) -1);
                        if (sensitive != -1) {
                            sendCommand(CommandBuilder.buildSenseLight(sensitive));
                        }
                        break;
                    case "action_history_data": //历史数据
                        // Marks the sync as running before the request goes out, and
                        // sendResultBroadcast clears it when the finish packet arrives. userId is
                        // read here so that records saved from the replies are tagged with the
                        // current user.
                        PillowActivity.isSyncing = true;
                        userId = KYunHealthApplication.getInstance().getPreference(context, AppConstants.USER_ID,"");
                        byte inspectType = intent.getByteExtra("history_data_param", (byte) -1);
                        if (inspectType != -1) {
                            sendCommand(CommandBuilder.buildHistoryData(inspectType));
                        }
                        break;
                    case "action_receive_history_data": //历史数据接收完成反馈
                        // The status byte from the extra is sent back to the device through
                        // buildReceiveHistoryData.
                        byte finish = intent.getByteExtra("receive_history_data_status", (byte) -1);
                        if (finish != -1) {
                            sendCommand(CommandBuilder.buildReceiveHistoryData(finish));
                        }
                        break;
                    case "action_update_firmware": //更新固件
                        // This action is only logged; no command is sent for it.
                        Log.d(logTag, "开始更新固件");
                        break;
                }
            }
        }
    };
    /**
     * 处理连接的回调
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // On connect, service discovery is started (its boolean result is only logged), the
            // device address is saved to preferences under KEY_PILLOW_ADDRESS, and
            // action_gatt_connected is broadcast.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(logTag, "Connected to GATT server.");
                Log.i(logTag, "Attempting to start service discovery:" +
                        bluetoothGatt.discoverServices());
                KYunHealthApplication.getInstance().savePreference(getApplicationContext(), AppConstants.KEY_PILLOW_ADDRESS, gatt.getDevice().getAddress());
                sendAction("action_gatt_connected");
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(logTag, "Disconnected from GATT server.");
                // Closing on disconnect releases the GATT client and clears the field, so
                // sendCommand stops queueing writes until connectDevice runs again.
                closeGatt();
                sendAction("action_gatt_disconnected");
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.w(logTag, "New services discovered ");
            // Characteristics are configured only when discovery reports success; otherwise
            // nothing is set up and no init-finish broadcast follows.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                configureCharacteristics();
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Any notification counts as the reply and stops the timeout, even before the packet
            // is parsed.
            timeoutTimer.cancel();
            LogUtils.debug(logTag, "onCharacteristicChanged: ");
            handleReceivedPacket(characteristic.getValue());
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Reached after the descriptor write in configureCharacteristics, the last setup step;
            // the broadcast tells listeners that commands can now be sent.
            LogUtils.debug(logTag, "onDescriptorWrite: 设置成功");
            Intent intent = new Intent();
            intent.setAction("action_ble_init_finish");
            sendBroadcast(intent);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            LogUtils.debug(logTag, "onCharacteristicWrite: 发送成功回调");
        }
    };

    /**
     * 发送操作的的广播
     */
    private void sendAction(String action) {
        // Sends a broadcast with no extras; the connection-state actions use it.
        sendBroadcast(new Intent(action));
    }

    /**
     * 关闭GATT
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void closeGatt() {
        // A second call finds the field null and does nothing.
        if (bluetoothGatt != null) {
            Log.w(logTag, "mBluetoothGatt closed");
            bluetoothGatt.close();
            bluetoothGatt = null;
        }
    }

    /**
     * 连接设备的方法
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void connectDevice(BluetoothDevice device) {
        // From API 23 the connection uses the LE transport with autoConnect off, so a direct
        // connection is tried once; older releases pass autoConnect true, which lets the system
        // connect when the device becomes available. In both cases the returned GATT object is
        // stored at once, before any callback fires.
        if (Build.VERSION.SDK_INT >= 23) {
            bluetoothGatt = device.connectGatt(getApplicationContext(), false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            LogUtils.info(logTag, "connectBle->bluetoothGatt==" + bluetoothGatt.toString());
        } else {
            bluetoothGatt = device.connectGatt(getApplicationContext(), true, gattCallback);
        }
    }

    /**
     * 主动断开连接
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void disconnectGatt() {
        // Does nothing when there is no connection.
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }
    }

    /**
     * Builds a line of two-digit uppercase hex values, each followed by a space; for example,
     * bytes 10 and -1 become "0A FF ". Masking with 0xff stops negative bytes from turning into
     * eight-digit hex.
     */
    private void logHexData(byte[] data, String desc) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte b : data) {
            String temp = Integer.toHexString((b & 0xff)).toUpperCase();
            if (temp.length() == 1) {
                stringBuilder.append("0");
            }
            stringBuilder.append(temp + " ");
        }
        Log.d(logTag, desc + stringBuilder.toString());
    }

}
