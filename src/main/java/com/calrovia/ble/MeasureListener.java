package com.calrovia.ble;

public interface MeasureListener {

    /**
     * Single abstract method, so a lambda can implement it.
     */
    void onWaveform(byte[] size, int empty, float totalNumber, int errorMessage);
}
