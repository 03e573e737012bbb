/*
 * Callback set for events produced from scale packets. Most methods take a single state, result or
 * alert integer and are named by packet code, as the existing comments show for D0, D1 and D2.
 */
package com.elvitec.android.aoyahealth.ryfit.listener;

import android.content.Context;
import android.content.Intent;

import com.elvitec.android.aoyahealth.ryfit.model.ActivityRecord;
import com.elvitec.android.aoyahealth.ryfit.model.HealthRecord;

import java.util.List;

/**
 * RyfitDeviceManager 解析出的设备事件
 */
public interface RyfitEventListener {
    /**
     * Receives the context and intent of the disconnect broadcast unchanged.
     */
    void onDisconnected(Context context, Intent intent);

    /** FB F8：设备已收到同步时间 */
    void onTimeSyncAck(Context context, Intent intent);

    /**
     * Delivers a batch of activity records together with the broadcast context and intent, whereas
     * onActivityRecord takes one record without them.
     */
    void onActivityRecords(Context context, Intent intent, List<ActivityRecord> records);

    void onActivityRecord(ActivityRecord record);

    /** D0：一次测量结果 */
    void onHealthRecord(HealthRecord record);

    /** D1：历史记录，null 表示没有记录 */
    void onHealthRecords(List<HealthRecord> records);

    /** D2：实时状态，type 1 为实时体重 */
    void onD2Status(int type, double weight);

    void onA0State(int state);

    void onA1State(int state);

    void onA1Alert(int alert);

    void onA1Data(String data);

    void onA2State(int state);

    void onA3State(int state);

    void onC0State(int state);

    void onC2Result(int result);

    void onE1Result(int result);

    void onE2Result(int result);

    void onE4Result(int result);

    void onE5Result(int result);

    void onMacAddress(String mac);
}
