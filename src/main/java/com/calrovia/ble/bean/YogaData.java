package com.calrovia.ble.bean;

/** 瑜伽运动记录 */
public class YogaData extends SportsDetailData {
}
