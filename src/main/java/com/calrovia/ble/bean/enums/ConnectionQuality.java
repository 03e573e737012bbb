/*
 * Connection quality levels tied to status codes 0xD0 to 0xD2, with 0 for unknown.
 */
package com.calrovia.ble.bean.enums;

/** 连接质量 */
public enum ConnectionQuality
{
	/** 未知 */
	UNKNOWN(0x00),
	
	/** 连接稳定(D0) */
	CONNECTION_STABLE(0xD0),
	
	/** 连接不稳定(D1) */
	CONNECTION_UNSTABLE_1(0xD1),
	
	/** 连接不稳定(D2) */
	CONNECTION_UNSTABLE_2(0xD2);
	
	private int code;
	
	private ConnectionQuality(int code)
	{
		this.code = code;
	}
	
	/**
	 * Gives the hex form of the code with each D replaced by S, e.g. 0xD1 gives "S1"; code 0 gives
	 * "SS".
	 */
	public String toHexLabel()
	{
		if(code == 0)
			return "SS";
		String hexStr = Integer.toHexString(code).toUpperCase();
		return hexStr.replace("D", "S");
	}
	
	public int getCode()
	{
		return code;
	}
	
}
