/*
 * Abstract receiver for measurement results: typed hooks for blood pressure, height, pedometer,
 * two weight formats, sports detail, glucose and device info, plus generic hooks that pass an
 * untyped Object with a CommandType2. Every hook has an empty body, so a subclass overrides only
 * the data it expects. Data for any hook it leaves alone is silently dropped.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.GlucoseData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.SportsDetailData;
import com.calrovia.ble.bean.SportsModeInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.enums.Availability;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.SyncPhase;
import com.calrovia.ble.bean.enums.UserInfo;

/**
 * Product Data Callback
 */
public abstract class MeasureCallback {

    public void onDeviceInfo(LsDeviceInfo bleScanReceived) {
    }

    /**
     * callId is an untyped Object; the override must cast it, and the CommandType2 argument comes
     * with it.
     */
    public void onObjectData(Object callId, CommandType2 userInfo, String eventType) {
    }

    public void onBloodPressure(BloodPressureData weightdata) {
    }

    public void onHeight(HeightData height) {
    }

    public void onPedometer(PedometerData pedometerData) {
    }

    /**
     * WeightData_A2 and WeightData_A3 arrive on separate hooks, so a subclass wanting both must
     * override both.
     */
    public void onWeightA2(WeightData_A2 weightDataA2) {
    }

    public void onWeightA3(WeightData_A3 weightDataA3) {
    }

    public void onSummary(SportsDetailData sportsDetailData) {
    }


    public void onDataSet(ProductUserInfo deviceName) {
    }


    public void onLsData(GlucoseData deviceName) {
    }


    public void onProfileData(ConnectionStatus type, String deviceId) {
    }

    public void onStringItem(String recordInfo, Availability measureType) {
    }


    public void onSample(String intent, SyncPhase enable, int recordInfo) {
    }

    public void onCoData(String manufacturerId, SportsModeInfo weightData) {
    }

    /**
     * enable is an untyped Object that the override must cast itself.
     */
    public void onPair(String deviceId, Object enable) {
    }

    /**
     * Deprecated but still empty, so existing overrides keep compiling.
     */
    @Deprecated
    public void onDeprecatedReply(String callId, String weightData, UserInfo userInfo) {
    }

    /**
     * Same Object-plus-CommandType2 shape as onObjectData, with the arguments in a different
     * order.
     */
    public void onExtraData(Object weightData, CommandType2 eventType, String userInfo) {
    }

}
