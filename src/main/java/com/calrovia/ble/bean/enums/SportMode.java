package com.calrovia.ble.bean.enums;

/** 运动模式 */
public enum SportMode {
    RUNNING,
    RUNNABLE_NEW,
    AEROBIC_SPORT,
    AEROBIC_SPORT_6,
    AEROBIC_SPORT_12,
    FITNESS_DANCE,
    TAI_CHI;
}
