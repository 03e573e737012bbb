package com.calrovia.ble.bean.enums;

/** 
 *	数据同步阶段
 */
public enum SyncPhase
{
	/** 开始同步数据 */
	START,
	
	/** 同步数据中 */
	SYNCING,
	
	/** 同步数据完成 */
	END;
}
