/*
 * Two-state flag telling whether a device can be used.
 */
package com.calrovia.ble.bean.enums;

/**
 * 设备是否可用.
 */
public enum Availability {
	UNAVAILABLE, AVAILABLE
}
