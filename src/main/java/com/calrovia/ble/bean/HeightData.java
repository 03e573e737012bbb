package com.calrovia.ble.bean;

/** 身高数据 */
public class HeightData extends DeviceMeasure {
}
