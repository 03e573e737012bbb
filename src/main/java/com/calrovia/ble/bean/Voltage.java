/*
 * Records a voltage reading with flag, value, mode, read time and optional raw bytes. The
 * constructor stamps the read time from the system clock in milliseconds, which setReadTime can
 * overwrite later. sourceData stays null until set, and toString prints it through Arrays.toString
 * but leaves out mode.
 */
package com.calrovia.ble.bean;

import java.util.Arrays;

public class Voltage {

	private byte[] sourceData;

	private int flag;

	private float value;

	private long readTime;

	public Voltage(int flag, float value, int mode) {
		this.flag = flag;
		this.value = value;
		this.readTime = System.currentTimeMillis();
		this.mode = mode;
	}

	public void setValue(float value) {
		this.value = value;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}


	public void setReadTime(long readTime) {
		this.readTime = readTime;
	}

	public void setSourceData(byte[] sourceData) {
		this.sourceData = sourceData;
	}

	public byte[] getSourceData() {
		return sourceData;
	}

	public int getFlag() {
		return flag;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public float getValue() {
		return value;
	}

	public long getReadTime() {
		return readTime;
	}

	/**
	 * Returns false for every instance, whatever the value, flag or mode.
	 */
	public boolean isAbnormal() {
		return false;
	}

	private int mode;

	public int getMode() {
		return mode;
	}

	@Override
	public String toString() {
		return "Voltage [sourceData=" + Arrays.toString(sourceData) + ", flag=" + flag + ", value=" + value + ", readTime=" + readTime + "]";
	}

}
