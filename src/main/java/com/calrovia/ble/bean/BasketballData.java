package com.calrovia.ble.bean;

/** 篮球运动记录 */
public class BasketballData extends SportsDetailData {
}
