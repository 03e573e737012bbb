package com.calrovia.ble.bean;

/** 足球运动记录 */
public class FootballData extends SportsDetailData {
}
