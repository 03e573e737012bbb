package com.calrovia.ble;

public interface MeasureListener {

    /**
     * Single abstract method, so a lambda can implement it.
     */
    void onWaveform(byte[] size, int empty, float totalNumber, int errorMessage);

    /** onWaveform under the name the sessions call it by */
    default void onVoltageData(byte[] size, int empty, float totalNumber, int errorMessage) {
        onWaveform(size, empty, totalNumber, errorMessage);
    }
}
