package com.calrovia.ble.command;

import java.util.UUID;

/**
 * the battery hex uuid constant identifier
 * @hide
 *
 */
public final class BatteryUuids {

	
	// Battery hex UUIDs
	// 0000180F-0000-1000-8000-00805f9b34fb
	public static final UUID batteryServiceUuid = UUID
			.fromString("0000180F-0000-1000-8000-00805f9b34fb");

	// 00002A19-0000-1000-8000-00805f9b34fb
	public static final UUID batteryLevelUuid = UUID
			.fromString("00002A19-0000-1000-8000-00805f9b34fb");

}
