package com.calrovia.ble.bean;

/** 乒乓球运动记录 */
public class PingPongData extends SportsDetailData {
}
