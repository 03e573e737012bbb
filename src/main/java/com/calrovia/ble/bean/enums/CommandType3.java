/*
 * Setting commands; each code puts the setting number from its comment in the high byte with a
 * zero low byte, and UNKNOWN uses 0xFFFF.
 */
package com.calrovia.ble.bean.enums;

/**
 * 
 * 设置命令
 */
public enum CommandType3
{
	/** 未知 */
	UNKNOWN(0xFFFF),
	
	/** 长期心率(0x01) */
	HEARTBEAT(0x0100),
	
	/** 抬腕电源开关(0x02) */
	LIFT_WRIST_POWER_SWITCH(0x0200),
	
	/** 手动运动模式(0x03) */
	MANUAL_EXERCISE_MODE(0x0300), 
	
	/** 低电量震动提醒(0x04) */
	LOW_BATTERY_VIBRATION_REMINDER(0x0400), 
	
	/** 滚动显示(0x05) */
	SCROLL_DISPLAY(0x0500);
	
	public int code;
	
	private CommandType3(int code)
	{
		this.code = code;
	}
	
}
