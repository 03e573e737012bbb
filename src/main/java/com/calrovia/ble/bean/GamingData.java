package com.calrovia.ble.bean;

/** 游戏运动记录 */
public class GamingData extends SportsDetailData {
}
