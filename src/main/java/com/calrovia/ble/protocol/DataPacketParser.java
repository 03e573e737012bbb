/*
 * Creates a DataPacket by handing the stream to its parsing constructor; as a partial parse, it
 * does not check that the required device info is present.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.InvalidProtocolBufferException;

/** DataPacket.PARSER */
class DataPacketParser extends AbstractParser<DataPacket> {

    @Override
    public DataPacket parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return new DataPacket(input, extensionRegistry);
    }
}
