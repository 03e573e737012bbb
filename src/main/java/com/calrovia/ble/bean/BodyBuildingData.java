package com.calrovia.ble.bean;

/** 健身运动记录 */
public class BodyBuildingData extends SportsDetailData {
}
