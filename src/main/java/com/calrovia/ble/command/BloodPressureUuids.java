/*
 * Holds the blood pressure GATT service UUID, the UUIDs of its feature, measurement and
 * intermediate cuff pressure characteristics, and a group of extra 16-bit UUIDs. Each is built
 * once, when the class loads, as a shared constant in the 128-bit Bluetooth base UUID form.
 */
package com.calrovia.ble.command;

import java.util.UUID;

/**
 * the blood pressure service, characteristic UUID, and extension characteristic UUID constants
 */

public final class BloodPressureUuids {

	// Blood Pressure
	public final static UUID bloodPressureServiceUuid = UUID.fromString("00001810-0000-1000-8000-00805f9b34fb");
	/**
	 * Each short value fills digits five to eight of the base UUID
	 * 0000xxxx-0000-1000-8000-00805f9b34fb, so 0x2A49 becomes
	 * 00002A49-0000-1000-8000-00805f9b34fb.
	 */
	public final static UUID bloodPressureFeatureUuid = UUID.fromString("00002A49-0000-1000-8000-00805f9b34fb");
	public final static UUID bloodPressureMeasurementUuid = UUID.fromString("00002A35-0000-1000-8000-00805f9b34fb");
	public final static UUID intermediateCuffPressureUuid = UUID.fromString("00002A36-0000-1000-8000-00805f9b34fb");

	// ExtUUID
	public final static UUID vendorUuid8A81 = UUID.fromString("00008A81-0000-1000-8000-00805f9b34fb");
	/**
	 * These use the same base UUID pattern. Their meaning comes only from the code that reads or
	 * writes these characteristics.
	 */
	public final static UUID vendorUuid8A01 = UUID.fromString("00008A01-0000-1000-8000-00805f9b34fb");
	public final static UUID vendorUuid8A02 = UUID.fromString("00008A02-0000-1000-8000-00805f9b34fb");
	public final static UUID vendorUuid8A03 = UUID.fromString("00008A03-0000-1000-8000-00805f9b34fb");
	public final static UUID vendorUuid8A04 = UUID.fromString("00008A04-0000-1000-8000-00805f9b34fb");
	public final static UUID vendorUuid8A05 = UUID.fromString("00008A05-0000-1000-8000-00805f9b34fb");
	public final static UUID vendorUuid8A06 = UUID.fromString("00008A06-0000-1000-8000-00805f9b34fb");
	public final static UUID vendorUuid8A08 = UUID.fromString("00008A08-0000-1000-8000-00805f9b34fb");

}
