// Stand-in for the oximeter SDK's core.OximeterCallback: what the decoder reports.
package com.sdk.oximeter.core;

import com.sdk.oximeter.data.OximeterData;

import java.util.List;

public interface OximeterCallback {
    void onSpo2Data(int spo2, int pr, float pi, boolean status, int mode, float power);

    void onRecordsReceived(List<OximeterData.OximeterRecord> records);

    void onDeviceInfo(int battery, int ram, int rom, int alarmValue);

    void onConnectionLost();
}
