package com.calrovia.ble.bean.enums;

/** 设备升级阶段 */
public enum UpgradeState
{
	/** 未知 */
	UNKNOWN,
	
	/** 搜索设备 */
	SEARCH_DEVICE,
	
	/** 搜索升级模式的设备 */
	SEARCH_UPGRADE_MODE_DEVICE,
	
	
	/** 连接设备 */
	CONNECT_DEVICE,
	
	/** 连接升级模式的设备 */
	CONNECT_UPGRADE_MODE_DEVICE,
	
	/** 进入升级模式 */
	ENTER_UPGRADE_MODE,
	
	/** 升级中 */
	UPGRADING,
	
	/** 升级完成 */
	UPGRADE_SUCCESS,
	
	/** 升级失败 */
	UPGRADE_FAILURE;
}
