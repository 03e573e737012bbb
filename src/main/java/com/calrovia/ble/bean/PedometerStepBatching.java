/*
 * Deprecated container for a batch of step counts with a sampling period (default 2), a time gap
 * (default 20), battery voltage and a remaining count. As in the sleep record, utc seconds and the
 * measure Date are kept in step by setUtc and setMeasureTime. Steps are appended one at a time,
 * and callers see their count or the live list. Equality and hash code rest on sendingPeriod and
 * utc alone.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The PedometerStepBatching represents a batch of step that be sent by the
 * pedometer, it also includes the sampling period,time gap between the steps.
 */
@Deprecated
public class PedometerStepBatching {

	/**
	 * 采样周期
	 */
	private int sendingPeriod = 2;

	/**
	 * 步数的时间间隔
	 */
	private int timeGap = 20;

	/**
	 * unix time. 从1970年1月1日0点到测量时刻的秒数
	 */
	private long utc;

	/**
	 * voltage
	 */
	private float batteryVoltage;

	/**
	 * 本命令后续等待发送的步数
	 */
	private int remainCount;

	private List steps = new ArrayList();

	private Date measureTime = new Date();

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setBatteryVoltage(float batteryVoltage) {
		this.batteryVoltage = batteryVoltage;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public void setUtc(long utc) {
		this.utc = utc;
		// Mutates the current Date in place rather than replacing it, e.g. utc 60 gives 60000 ms.
		this.measureTime.setTime(utc * 1000);
	}

	public void setMeasureTime(Date measureTime) {
		// Null leaves both fields alone; otherwise the given Date object itself is stored and utc
		// becomes its milliseconds divided by 1000, rounding toward zero.
		if (measureTime != null) {
			this.measureTime = measureTime;
			utc = (measureTime.getTime() / 1000);
		}
	}

	public int getTimeGap() {
		return timeGap;
	}

	public void setTimeGap(int timeGap) {
		this.timeGap = timeGap;
	}

	public long getUtc() {
		return utc;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public Date getMeasureTime() {
		return measureTime;
	}

	public void addStep(int step) {
		steps.add(Integer.valueOf(step));
	}

	public float getBatteryVoltage() {
		return batteryVoltage;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public int getStepCount() {
		return steps.size();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		PedometerStepBatching other = (PedometerStepBatching) obj;
		if (sendingPeriod != other.sendingPeriod) {
			return false;
		}
		if (utc != other.utc) {
			return false;
		}
		return true;
	}

	public List getSteps() {
		return steps;
	}

	@Override
	public int hashCode() {

		// Starts from 31 plus sendingPeriod, then folds the 64-bit utc into 32 bits by XOR of its
		// high and low halves, covering the same fields equals compares.
		int result = 31 + sendingPeriod;

		result = 31 * result + (int) (utc ^ (utc >>> 32));

		return result;
	}

	@Override
	public String toString() {
		return "PedometerStepBatching [sendingPeriod=" + sendingPeriod + ", timeGap=" + timeGap + ", utc=" + utc
				+ ", batteryVoltage=" + batteryVoltage + ", remainCount=" + remainCount + ", steps=" + steps + "]";
	}

}
