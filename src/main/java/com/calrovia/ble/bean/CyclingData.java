package com.calrovia.ble.bean;

/** 骑行运动记录 */
public class CyclingData extends SportsDetailData {
}
