package com.calrovia.ble.command;

import java.util.UUID;

/**
 * the current service hex uuid constant identifier
 */
public final class CurrentTimeUuids {

	/**
	 * The current time service
	 */
	public final static UUID currentTimeServiceUuid = UUID.fromString("00001805-0000-1000-8000-00805f9b34fb");

	/**
	 * The read/notify current time
	 */
	public final static UUID currentTimeUuid = UUID.fromString("00002A2B-0000-1000-8000-00805f9b34fb");

	/**
	 * Once the current time is read, we can find out the local time infomation
	 * , for example:the time zone and the time zone offset
	 */
	public final static UUID localTimeInfoUuid = UUID.fromString("00002A0F-0000-1000-8000-00805f9b34fb");

	/**
	 * The source of the current time service is synchronised to the reference
	 * time server
	 */
	public final static UUID referenceTimeInfoUuid = UUID.fromString("00002A14-0000-1000-8000-00805f9b34fb");
}
