package com.calrovia.ble.bean;

/** 羽毛球运动记录 */
public class BadmintonData extends SportsDetailData {
}
