/*
 * Records phone details (brand, model, product, OS version and SDK version), with every getter and
 * setter synchronized on the instance so values written on one thread are seen by reads on
 * another. toString reads the fields without taking that lock.
 */
package com.calrovia.ble.bean;

public class PhoneMessage {

	private String brand;

	private String model;

	private String product;

	private String osVersion;

	private int sdkVersion;

	public synchronized String getBrand() {
		return brand;
	}

	public synchronized void setSdkVersion(int sdkVersion) {
		this.sdkVersion = sdkVersion;
	}

	public synchronized void setBrand(String brand) {
		this.brand = brand;
	}

	public synchronized String getModel() {
		return model;
	}

	public synchronized void setModel(String model) {
		this.model = model;
	}

	public synchronized String getProduct() {
		return product;
	}

	public synchronized void setProduct(String product) {
		this.product = product;
	}

	public synchronized String getOsVersion() {
		return osVersion;
	}

	public synchronized void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public synchronized int getSdkVersion() {
		return sdkVersion;
	}

	@Override
	public String toString() {
		return "PhoneMessage [brand=" + brand + ", model=" + model + ", product=" + product + ", osVersion=" + osVersion + ", sdkVersion=" + sdkVersion + "]";
	}

}
