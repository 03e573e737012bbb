/*
 * Adds sport-specific fields to the inherited heart-rate record: a data type, a sport mode
 * starting as RUNNING, and a reserved int. toString prints inherited fields such as sendingPeriod,
 * remainCount, heartRates and measureTime alongside these three.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.SportMode;

/**
 * 表示运动心率信息
 * 
 * The PedometerSportsHeartRateData describes the heart-rate data while the
 * Pedometer is sport mode.
 */
public class PedometerSportsHeartRateData extends NotZippingCmdData {

	protected int dataType;

	private SportMode sportsMode = SportMode.RUNNING;

	protected int reserved;

	public void setSportsMode(SportMode sportsMode) {
		this.sportsMode = sportsMode;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setReserved(int reserved) {
		this.reserved = reserved;
	}

	public int getDataType() {
		return dataType;
	}

	public SportMode getSportsMode() {
		return sportsMode;
	}

	public int getReserved() {
		return reserved;
	}

	@Override
	public String toString() {
		return "PedometerSportsHeartRateData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", sendingPeriod=" + sendingPeriod + ", utc="
				+ utc + ", remainCount=" + remainCount + ", deltaUtc=" + deltaUtc + ", heartRates=" + heartRates + ", measureTime=" + measureTime
				+ ", dataType=" + dataType + ", sportsMode=" + sportsMode + ", reserved=" + reserved + "]";
	}

	/**
	 * Constants for dataType; setDataType accepts any int, not only these two values.
	 */
	public static final int TYPE_DEFAULT = 0;

	public static final int TYPE_ALTERNATE = 1;

}
