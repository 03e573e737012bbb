/*
 * Holds one mutable int, zero until setValue is called.
 */
package com.calrovia.ble.bean;

public class IntValueHolder {

	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

}
