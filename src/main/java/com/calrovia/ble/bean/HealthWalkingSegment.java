package com.calrovia.ble.bean;

/** 健走中的一段 */
public class HealthWalkingSegment extends ActivitySegment {
}
