/*
 * Two-digit string constants for the codes 00 through 09, held in a class that cannot be
 * instantiated.
 */
package com.calrovia.ble.bean.enums;

public class HexCodes
{
	/** 00 */
	public static final String CODE_00 = "00";
	
	/** 01 */
	public static final String CODE_01 = "01";
	
	/** 02 */
	public static final String CODE_02 = "02";
	
	/** 03 */
	public static final String CODE_03 = "03";
	
	/** 04 */
	public static final String CODE_04 = "04";
	
	/** 05 */
	public static final String CODE_05 = "05";
	
	/** 06 */
	public static final String CODE_06 = "06";
	
	/** 07 */
	public static final String CODE_07 = "07";
	
	/** 08 */
	public static final String CODE_08 = "08";
	
	/** 09 */
	public static final String CODE_09 = "09";
	
	
	/**
	 * Private so the class is only used through its static constants.
	 */
	private HexCodes()
	{
		
	}
}
