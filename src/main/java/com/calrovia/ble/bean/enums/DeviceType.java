package com.calrovia.ble.bean.enums;

/** 
 *	设备类型
 */
public enum DeviceType
{
	/** 未知 */
	UNKNOWN,
	
	/** 体重秤 */
	WEIGHT_SCALE,
	
	/** 计步器 */
	PEDOMETER,
	
	/** 厨房秤 */
	KITCHEN_SCALE,
	
	/** 身高尺 */
	HEIGHT_RULER,
	
	/** 血压计 */
	SPHYGMOMANOMETER,
	
	/** 脂肪称 */
	FAT_SCALE,
	
	/** 血糖仪 */
	BLOOD_GLUCOSE_METER
}
