/*
 * Receives packets decoded by the cipher layer for one DeviceSyncSession and updates the session's
 * state. A data packet that passes CRC goes to the session and is also posted to its handler; one
 * that fails is answered with a "00" response built by the session's packetBuilder. A login packet
 * sets authReceived, and it moves the workflow to the auth response step only if indications are
 * already on and the session waits at SET_INDICATE_FOR_CHARACTERISTICS. WeChat packets go straight
 * to the session.
 */
package com.calrovia.ble.bloodpressure.session;

import android.os.Message;

import com.calrovia.ble.bean.enums.CloseReason;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.command.protocol.DfuStep;
import com.calrovia.ble.device.response.DataPackage;
import com.calrovia.ble.device.response.PacketResponseType;
import com.calrovia.ble.core.log.DeviceLogger;
import com.calrovia.ble.protocol.codec.CipherCallback;

import java.util.Collection;

class ProtocolHandler extends CipherCallback {

	final DeviceSyncSession connection;

	ProtocolHandler(DeviceSyncSession connection) {
		this.connection = connection;
	}

	@Override
	public void onReceiveDataPackage(String deviceMac, DataPackage dataPacket) {

		if (dataPacket == null) {
			return;
		}
		DeviceLogger.log(this, "receive data package=" + dataPacket.toString(), 3);
		// The sequence is stored before the CRC check, so the error reply reuses the received
		// packet's sequence.
		connection.sequence = dataPacket.getSequence();
		String orderId = dataPacket.getOrderId();
		String packetType = dataPacket.getPacketType();

		if(dataPacket.isCrcValid()){
			// A valid packet is handled synchronously and then also posted to the session handler
			// as arg1 1.
			connection.handleDataPackage(dataPacket );
			Message msg = connection.handler.obtainMessage();
			msg.arg1 = 1;
			msg.obj = dataPacket;
			connection.handler.sendMessage(msg);
		}else{
			DeviceLogger.log(this,"Error! failed to receive data packet...reason crc error.",1);
			// On CRC failure, "00" and the orderId are joined into the response body, wrapped with
			// the original packet type and sequence, and sent as RESPONSE_A5_DATA_CONFIRM.
			byte[] responseData = CommandBuilder.buildHexConcatPacket("00", orderId);
			byte[] response = connection.packetBuilder.buildResponsePacket(packetType, responseData, connection.sequence);
			connection.sendPacket(response, false, CommandType2.PACKET_RESPONSE_COMMAND, PacketResponseType.RESPONSE_A5_DATA_CONFIRM);
			
		}
	}
	@Override
	public void onUntreatedPackets(String deviceMac, Collection remnants) {
		// Leftover packets are only logged; null is ignored.
		if (remnants == null) {
			return;
		}
		DeviceLogger.log(this, "PedometerProtocolHandler Warning....receive untreated packet" + remnants.toString(), 3);
	}

	@Override
	public void onReceiveLoginPackage(String deviceMac, DataPackage dataPacket) {

		if (dataPacket == null) {
			DeviceLogger.log(this, "Error ,failed to parse login request package=" + dataPacket, 3);
			connection.resetConnectionState(CloseReason.CANCEL);
			return;
		}
		// The packet and its sequence are stored before the CRC check, so both branches use them.
		connection.currentPacket = dataPacket;
		connection.sequence = connection.currentPacket.getSequence();

		if (dataPacket.isCrcValid()) {
			DeviceLogger.log(this, "receive login request package=" + dataPacket.toString(), 3);
			connection.authReceived = true;
			// authReceived and indicateEnabled must both be set, in either order; if the next
			// queued step is not WRITE_AUTH_RESPONSE, the session closes with CANCEL.
			if (connection.indicateEnabled && connection.currentStep == DfuStep.SET_INDICATE_FOR_CHARACTERISTICS) {
				connection.currentStep = connection.nextStep();
				if (connection.currentStep == DfuStep.WRITE_AUTH_RESPONSE) {
					connection.handleWorkflowStep(connection.currentStep);
				} else {
					connection.resetConnectionState(CloseReason.CANCEL);
				}
			}
		} else {
			DeviceLogger.log(this,"Error,failed to receive auth request packet...reason crc error",1 );
			// The auth error reply carries "00" and the sequence as a decimal string.
			byte[] responseData = CommandBuilder.buildAuthPacket("00", String.valueOf(connection.sequence));
			String packetType = dataPacket.getPacketType();
			byte[] response = connection.packetBuilder.buildResponsePacket(packetType, responseData, connection.sequence);
			connection.sendPacket(response, false, CommandType2.PACKET_RESPONSE_COMMAND, PacketResponseType.RESPONSE_A5_AUTH);
		}
	}

	@Override
	public void onWechatPackage(String deviceMac, DataPackage dataPacket) {
		if (dataPacket == null) {
			return;
		}
		connection.handleWechatResponse(dataPacket);
	}

}
