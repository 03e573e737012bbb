/*
 * Kinds of user data, each a distinct single bit, so several can be OR-ed into one mask read
 * through getFlags.
 */
package com.calrovia.ble.bean.enums;

/** 
 *	用户数据种类(位标志，可以选择多个)
 */
public enum DataCategory
{	
	/** 所有数据 */
	ALL(0x01),
	
	/** 身份信息 */
	USER_INFO(0x02),
	
	/** 设置信息 */
	SETTING_INFO(0x04),
	
	/** 测量信息 */
	MEASURE_DATA(0x08);
	
	private int flags;
	
	DataCategory(int flags)
	{
		this.flags = flags;
	}
	
	public int getFlags()
	{
		return flags;
	}
	
}
