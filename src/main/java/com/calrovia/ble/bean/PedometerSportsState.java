/*
 * Holds a sport mode, RUNNING by default, with a primary and a secondary int; the fields are
 * protected so subclasses and classes in the same package can reach them directly.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.SportMode;

/**
 * The PedometerSportsState describes the state while the Pedometer is sport
 * mode.
 */
public class PedometerSportsState {

	protected int primaryValue;

	protected int secondaryValue;

	protected SportMode sportsMode = SportMode.RUNNING;

	public void setSportsMode(SportMode sportsMode) {
		this.sportsMode = sportsMode;
	}

	public void setPrimaryValue(int primaryValue) {
		this.primaryValue = primaryValue;
	}

	public void setSecondaryValue(int secondaryValue) {
		this.secondaryValue = secondaryValue;
	}

	public int getPrimaryValue() {
		return primaryValue;
	}

	public SportMode getSportsMode() {
		return sportsMode;
	}

	public int getSecondaryValue() {
		return secondaryValue;
	}

}
