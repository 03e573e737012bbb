package com.calrovia.ble.bean;

/** 跑步中的一段 */
public class RunningSegment extends ActivitySegment {
}
