/*
 * Holds one outgoing packet: the target service and characteristic, the command code, the response
 * type, the write mode and the payload as both a hex string and bytes. The payload setter, the
 * characteristic accessors and the data getter are synchronized; the other accessors are not.
 */
package com.calrovia.ble.device.response;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;

import java.util.UUID;

public class ResponsePacket {

	private UUID serviceUuid;
	private UUID writeCharacteristic;
	private PacketResponseType responseType;
	private CommandType2 cmdCode;
	private String responseData;
	private byte[] responseBytes;
	private int writeMode;
	/**
	 * Counts hex characters, not bytes.
	 */
	private int dataLength;

	public PacketResponseType getResponseType() {

		return this.responseType;
	}

	public void setWriteMode(int writeMode) {
		this.writeMode = writeMode;
	}

	public void setResponseType(PacketResponseType responseType) {
		this.responseType = responseType;
	}

	public void setCmdCode(CommandType2 cmdCode) {
		this.cmdCode = cmdCode;
	}

	/**
	 * For example, "0A1B" gives a dataLength of 4 and is decoded by ByteUtils.hexToBytes. A null
	 * value leaves both dataLength and responseBytes as they were. An empty string sets dataLength
	 * to 0 but leaves responseBytes as they were.
	 */
	public synchronized void setResponseData(String responseData) {
		this.responseData = responseData;
		if (responseData != null)
			this.dataLength = responseData.length();
		if (responseData != null && responseData.length() > 0)
			responseBytes = ByteUtils.hexToBytes(responseData.toCharArray());
	}

	public void setServiceUuid(UUID serviceUuid) {
		this.serviceUuid = serviceUuid;
	}

	public int getWriteMode() {
		return this.writeMode;
	}

	public synchronized void setWriteCharacteristic(UUID writeCharacteristic) {
		this.writeCharacteristic = writeCharacteristic;
	}

	public CommandType2 getCmdCode() {
		return cmdCode;
	}

	public synchronized UUID getWriteCharacteristic() {
		return writeCharacteristic;
	}

	public synchronized String getResponseData() {
		return responseData;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getResponseBytes() {
		return responseBytes;
	}

	@Override
	public String toString() {
		// UUIDs are formatted through AddressUtils, and the length shown is the hex character
		// count.
		return "ResponsePacket [serviceUUID=" + AddressUtils.formatUuid(serviceUuid) + ", writeCharacter="
				+ AddressUtils.formatUuid(writeCharacteristic) + ", responseData=" + responseData + ", length=" + dataLength
				+ ", cmdCode=" + cmdCode + ", responseType=" + responseType + ", writeMode=" + writeMode + "]";
	}

}
