/*
 * Holds one forecast entry: a weather state, two temperature ints and an air quality index, each
 * set on its own and zero or null until then. Nothing relates temperature1 to temperature2, so
 * either may be the higher one.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.WeatherState;

/**
 * This class represent the weather information for the future.
 */
public class WeatherFuture {

	private WeatherState weatherState;

	private int temperature1;

	private int temperature2;

	private int aqi;

	public WeatherState getWeatherState() {
		return weatherState;
	}

	public void setTemperature1(int temperature1) {
		this.temperature1 = temperature1;
	}

	public void setWeatherState(WeatherState weatherState) {
		this.weatherState = weatherState;
	}

	public int getTemperature1() {
		return temperature1;
	}

	public void setTemperature2(int temperature2) {
		this.temperature2 = temperature2;
	}

	public int getTemperature2() {
		return temperature2;
	}

	public void setAqi(int aqi) {
		this.aqi = aqi;
	}

	/**
	 * @return the air quality index
	 */
	public int getAqi() {
		return aqi;
	}

	@Override
	public String toString() {
		return "WeatherFuture [weatherState=" + weatherState + ", temperature1=" + temperature1 + ", temperature2=" + temperature2 + ", aqi=" + aqi + "]";
	}

}
