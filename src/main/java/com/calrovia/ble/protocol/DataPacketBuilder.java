/*
 * Builder for DataPacket on the full protobuf runtime, so, unlike the lite builders here, it also
 * supports reflection through the descriptor and field accessor table from ProtocolProto. It holds
 * the device info and payload with presence bits in bitField0, reports each change through
 * onChanged and copies its fields into a new DataPacket in buildPartial. mergeFrom accepts another
 * DataPacket, any other Message through the reflective base merge, or parsed bytes. Unknown fields
 * from a merged packet are carried along.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;

import java.io.IOException;

/** builder of DataPacket */
public final class DataPacketBuilder extends GeneratedMessage.Builder<DataPacketBuilder> implements DataPacketOrBuilder {

    /**
     * Bit 0x1 marks deviceInfo as set and bit 0x2 marks payload.
     */
    private int bitField0;
    private DeviceInfo deviceInfo = DeviceInfo.getDefaultInstance();
    private ByteString payload = ByteString.EMPTY;

    private DataPacketBuilder() {
    }

    /** a builder DataPacket makes for a parent builder; DataPacket is never nested, so no parent is told of changes */
    DataPacketBuilder(Object parent) {
    }

    static DataPacketBuilder create() {
        return new DataPacketBuilder();
    }

    public static Descriptors.Descriptor getDescriptor() {
        return ProtocolProto.dataPacketDescriptor;
    }

    @Override
    protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
        // The accessor table is filled on first use by matching the camel-case names DeviceInfo
        // and Payload to the methods of DataPacket and this class, so renaming those methods
        // breaks reflective access.
        return ProtocolProto.fieldAccessorTable.ensureFieldAccessorsInitialized(DataPacket.class, DataPacketBuilder.class);
    }

    @Override
    public DataPacketBuilder clear() {
        super.clear();
        deviceInfo = DeviceInfo.getDefaultInstance();
        payload = ByteString.EMPTY;
        bitField0 = 0;
        return this;
    }

    @Override
    public DataPacketBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    @Override
    public Descriptors.Descriptor getDescriptorForType() {
        return ProtocolProto.dataPacketDescriptor;
    }

    @Override
    public DataPacket getDefaultInstanceForType() {
        return DataPacket.getDefaultInstance();
    }

    @Override
    public DataPacket build() {
        DataPacket result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public DataPacket buildPartial() {
        DataPacket result = new DataPacket(this);
        result.deviceInfo = deviceInfo;
        result.payload = payload;
        result.bitField0 = bitField0;
        onBuilt();
        return result;
    }

    @Override
    public DataPacketBuilder mergeFrom(Message other) {
        if (other instanceof DataPacket) {
            // A DataPacket takes the typed path below; any other message type goes to the base
            // class, which merges field by field through reflection.
            return mergeFrom((DataPacket) other);
        }
        super.mergeFrom(other);
        return this;
    }

    public DataPacketBuilder mergeFrom(DataPacket other) {
        if (other == DataPacket.getDefaultInstance()) {
            return this;
        }
        if (other.hasDeviceInfo()) {
            mergeDeviceInfo(other.getDeviceInfo());
        }
        if (other.hasPayload()) {
            setPayload(other.getPayload());
        }
        // Unknown fields read from the wire are kept, so a packet rebuilt from a parsed one
        // serializes them again.
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        // Device info is required and must itself have its type set; the payload is optional.
        return hasDeviceInfo() && getDeviceInfo().isInitialized();
    }

    @Override
    public DataPacketBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        DataPacket parsedMessage = null;
        try {
            parsedMessage = DataPacket.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (DataPacket) e.getUnfinishedMessage();
            // Whatever was parsed before the error is merged by the finally block before the
            // exception is rethrown.
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }

    public boolean hasDeviceInfo() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public DataPacketBuilder setDeviceInfo(DeviceInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        deviceInfo = value;
        onChanged();
        bitField0 |= 0x00000001;
        return this;
    }

    public DataPacketBuilder mergeDeviceInfo(DeviceInfo value) {
        if (hasDeviceInfo() && deviceInfo != DeviceInfo.getDefaultInstance()) {
            // Merges field by field only if a non-default device info is already set; otherwise
            // the new value replaces it, so merging type 3 into an empty builder simply stores it.
            deviceInfo = DeviceInfo.newBuilder(deviceInfo).mergeFrom(value).buildPartial();
        } else {
            deviceInfo = value;
        }
        onChanged();
        bitField0 |= 0x00000001;
        return this;
    }

    public DataPacketBuilder clearDeviceInfo() {
        deviceInfo = DeviceInfo.getDefaultInstance();
        onChanged();
        bitField0 &= ~0x00000001;
        return this;
    }

    public boolean hasPayload() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getPayload() {
        return payload;
    }

    public DataPacketBuilder setPayload(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        bitField0 |= 0x00000002;
        payload = value;
        onChanged();
        return this;
    }

    public DataPacketBuilder clearPayload() {
        bitField0 &= ~0x00000002;
        // Resets to the default instance's payload rather than to a constant, so a cleared value
        // is identical to what an unset DataPacket returns.
        payload = DataPacket.getDefaultInstance().getPayload();
        onChanged();
        return this;
    }
}
