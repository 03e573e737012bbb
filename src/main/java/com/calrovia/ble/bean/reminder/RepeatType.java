/*
 * Repeat modes and their codes; Numbers makes RepeatSetting append 4-byte times, Minutes a
 * start/end pair; unknown codes map to None.
 */
package com.calrovia.ble.bean.reminder;

/**
 * 
 * @Description: 提醒重复模式
 */
public enum RepeatType {
	/*不循环*/
	None(0x00),
	/*按照分钟循环*/
	Numbers(0X01),
	/*按照固定次数提醒，不循环*/
	Minutes(0X02);

	private int value;
	
	RepeatType(int value){
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public static RepeatType fromValue(int value){
		for (RepeatType repeatType:values()) {
			if (repeatType.getValue() == value) {
				return repeatType;
			}
		}
		return None;
	}
}
