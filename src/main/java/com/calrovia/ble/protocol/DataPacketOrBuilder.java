/*
 * Read-access contract for DataPacket that adds nothing to MessageOrBuilder.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.MessageOrBuilder;

public interface DataPacketOrBuilder extends
		MessageOrBuilder {

}
