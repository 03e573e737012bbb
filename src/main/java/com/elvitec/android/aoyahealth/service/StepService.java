/*
 * Service that listens to the step counter sensor and keeps today's count for the logged-in user.
 * Each sensor event compares the running total with the last total held by the application, adds
 * the difference to today's stored steps, inserts or updates the row, and broadcasts the new count
 * on ACTION_STEP. A command broadcast with cmd 1 resends today's stored count without reading the
 * sensor. The receiver and the sensor listener are registered in onCreate and removed in
 * onDestroy.
 */
package com.elvitec.android.aoyahealth.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.StepTableItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 手机计步服务：读取计步传感器，把今天的步数存入 STEP_TABLE，并广播给运动页。
 * 收到 cmd=1 的 "com.elvitec.step.StepService" 广播时回报当前步数。
 */
public class StepService extends Service implements SensorEventListener {
    public static final String ACTION_COMMAND = "com.elvitec.step.StepService";
    public static final String ACTION_STEP = "com.elvitec.aoyahealth.step.StepActivity";
    private SensorManager sensorManager;
    private final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Other cmd values are ignored, and so is a missing extra, which defaults to 0.
            if (intent.getIntExtra("cmd", 0) == 1) {
                sendSteps(todaySteps());
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        LocalBroadcastManager.getInstance(this).registerReceiver(commandReceiver, new IntentFilter(ACTION_COMMAND));
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Without a step counter no sensor events arrive, and only the command receiver works.
        Sensor counter = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (counter != null) {
            sensorManager.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onDestroy() {
        sensorManager.unregisterListener(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(commandReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** 传感器给出开机以来的总步数；与上次读数之差计入今天 */
    @Override
    public void onSensorChanged(SensorEvent event) {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        long counter = (long) event.values[0];
        long last = app.getLastStepCount();
        // The first reading (last is 0) and a counter below the last reading, as when it restarts
        // from boot, add nothing and only reset the baseline. Otherwise, last 1000 and counter
        // 1025 add 25.
        long delta = (last == 0 || counter < last) ? 0 : counter - last;
        // The baseline is stored before the write, so the next event measures from this reading.
        app.setLastStepCount(counter);
        int stored = todaySteps();
        StepTableItem item = new StepTableItem();
        item.setUserId(app.getLoginUserId());
        item.setUpdateDate(today());
        // -1 means no row exists yet and is counted as 0. For example, stored 300 plus delta 25
        // saves "325".
        item.setStep(String.valueOf(Math.max(stored, 0) + delta));
        // The first event of a day inserts a row; later events update that day's row.
        if (stored == -1) {
            DataBaseManager.getInstance().InsertStepDataItem(item);
        } else {
            DataBaseManager.getInstance().updateTodaySteps(item);
        }
        // Broadcasts the same total that was just saved.
        sendSteps((int) (Math.max(stored, 0) + delta));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static String today() {
        // The day key uses device local time. A new date has no row yet, so the count starts again
        // from 0 that day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 今天已存的步数，没有记录时为 -1 */
    private int todaySteps() {
        return DataBaseManager.getInstance().getCurrentTodaySteps(KYunHealthApplication.getInstance().getLoginUserId(), today());
    }

    private void sendSteps(int steps) {
        Intent intent = new Intent(ACTION_STEP);
        // The -1 that todaySteps returns when no row exists is sent as 0.
        intent.putExtra("step", Math.max(steps, 0));
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
