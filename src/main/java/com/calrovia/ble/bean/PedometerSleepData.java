/*
 * Carries one batch of pedometer sleep readings together with device identifiers, a measurement
 * time and counters. The time is kept twice, as utc seconds and as a Date, and setUtc and
 * setMeasureTime each update both so they stay in step. Readings are appended one at a time
 * through addSleep and stored as Integer objects. Equality and hash code depend only on
 * sendingPeriod and utc.
 */
package com.calrovia.ble.bean;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * The PedometerSleepData represents the sleep data sent by the Pedometer.
 */
public class PedometerSleepData {

	private String deviceId;

	private String broadcastId;

	/**
	 * 采样周期
	 */
	@Deprecated
	private int sendingPeriod;

	/**
	 * unix time. 从1970年1月1日0点到测量时刻的秒数
	 */
	private long utc;

	private int remainCount;

	private int deltaUtc;

	/**
	 * 实际的睡眠数据
	 */
	private List sleeps = new ArrayList();

	private Date measureTime = new Date();

	/**
	 * Builds a text of each reading followed by a semicolon, e.g. readings 3 and 5 give "3;5;",
	 * iterating over a copy of the list; a null or empty list gives "null".
	 */
	private String sleepsToString() {
		String s = "null";
		if (sleeps != null && sleeps.size() != 0) {
			StringBuffer sb = new StringBuffer();
			ArrayList tmp = new ArrayList(sleeps);
			for (Iterator iterator = tmp.iterator(); iterator.hasNext();) {
				Integer obj = (Integer) iterator.next();
				sb.append(obj + ";");
			}
			s = sb.toString();
		}
		return s;
	}

	public int getSendingPeriod() {
		return sendingPeriod;
	}

	public void setSendingPeriod(int sendingPeriod) {
		this.sendingPeriod = sendingPeriod;
	}

	public void setUtc(long utc) {
		this.utc = utc;
		// Converts seconds to milliseconds and mutates the existing Date in place, e.g. utc 1000
		// sets it to 1000000 ms, so a Date already obtained from getMeasureTime changes too.
		measureTime.setTime(utc * 1000);
	}

	public synchronized void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMeasureTime(Date measureTime) {
		// A null Date is ignored and leaves both fields unchanged; otherwise the milliseconds are
		// truncated to whole seconds, e.g. 1500 ms gives utc 1.
		if (measureTime != null) {
			this.measureTime = measureTime;
			utc = (measureTime.getTime() / 1000);
		}
	}

	public long getUtc() {
		return utc;
	}

	public void setRemainCount(int remainCount) {
		this.remainCount = remainCount;
	}

	public synchronized void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public int getRemainCount() {
		return remainCount;
	}

	public void setDeltaUtc(int deltaUtc) {
		this.deltaUtc = deltaUtc;
	}

	public int getDeltaUtc() {
		return deltaUtc;
	}

	public void addSleep(int value) {
		sleeps.add(Integer.valueOf(value));
	}

	public int getSleepCount() {
		return sleeps.size();
	}

	/**
	 * Two objects match when sendingPeriod and utc match; readings, identifiers and counters are
	 * not compared, consistent with hashCode.
	 */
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
		PedometerSleepData other = (PedometerSleepData) obj;
		if (sendingPeriod != other.sendingPeriod) {
			return false;
		}
		if (utc != other.utc) {
			return false;
		}
		return true;
	}

	public List getSleeps() {
		return sleeps;
	}

	public Date getMeasureTime() {
		return measureTime;
	}

	public synchronized String getDeviceId() {
		return deviceId;
	}

	@Override
	public int hashCode() {

		int result = 31 + sendingPeriod;

		result = 31 * result + (int) (utc ^ (utc >>> 32));

		return result;
	}

	public synchronized String getBroadcastId() {
		return broadcastId;
	}

	@Override
	public String toString() {
		return "PedometerSleepData [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", sendingPeriod=" + sendingPeriod + ", utc=" + utc + ", remainCount=" + remainCount
				+ ", deltaUtc=" + deltaUtc + ", sleeps=" + sleepsToString() + ", measureTime=" + measureTime + "]";
	}

}
