/*
 * Immutable pair of a beat interval and a rate, with no getters.
 */
package com.calrovia.ble.bean;

/** 一次心跳: 间隔与心率 */
public class HeartBeatItem {
    private int interval;
    private int beat;

    public HeartBeatItem(int interval, int beat) {
        this.interval = interval;
        this.beat = beat;
    }
}
