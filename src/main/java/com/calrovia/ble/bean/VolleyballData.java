package com.calrovia.ble.bean;

/** 排球运动记录 */
public class VolleyballData extends SportsDetailData {
}
