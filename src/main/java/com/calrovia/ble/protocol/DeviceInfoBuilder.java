/*
 * Mutable builder for DeviceInfo on the lite runtime, storing type and a presence bit that
 * buildPartial copies into a new message. build rejects a result without a type, and mergeFrom
 * overlays a set type from another message or from parsed bytes. clone round-trips through
 * buildPartial and mergeFrom.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/** builder of DeviceInfo */
public final class DeviceInfoBuilder extends GeneratedMessageLite.Builder<DeviceInfo, DeviceInfoBuilder> implements MessageLiteOrBuilder {

    private int bitField0;
    /**
     * Bit 0x1 of bitField0 records whether type was set; type itself is 0 until set, either way.
     */
    private int type = 0;

    private DeviceInfoBuilder() {
    }

    static DeviceInfoBuilder create() {
        return new DeviceInfoBuilder();
    }

    public DeviceInfoBuilder clear() {
        super.clear();
        type = 0;
        bitField0 = 0;
        return this;
    }

    public DeviceInfoBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    public DeviceInfo getDefaultInstanceForType() {
        return DeviceInfo.getDefaultInstance();
    }

    public DeviceInfo build() {
        DeviceInfo result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    public DeviceInfo buildPartial() {
        DeviceInfo result = new DeviceInfo(this);
        result.type = type;
        result.bitField0 = bitField0;
        return result;
    }

    public DeviceInfoBuilder mergeFrom(DeviceInfo other) {
        if (other == DeviceInfo.getDefaultInstance()) {
            return this;
        }
        if (other.hasType()) {
            // A set type overwrites this builder's value, even when that type is 0.
            setType(other.getType());
        }
        return this;
    }

    public final boolean isInitialized() {
        // True only after setType or a merge that set type, because DeviceInfo requires it.
        return buildPartial().isInitialized();
    }

    public DeviceInfoBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        DeviceInfo parsedMessage = null;
        try {
            parsedMessage = DeviceInfo.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // The fields read before a parse error are still merged by the finally block before
            // the exception is rethrown.
            parsedMessage = (DeviceInfo) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }

    public boolean hasType() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public int getType() {
        return type;
    }

    public DeviceInfoBuilder setType(int value) {
        type = value;
        bitField0 |= 0x00000001;
        return this;
    }

    public DeviceInfoBuilder clearType() {
        // Clears the bit as well, so build fails until setType is called again.
        type = 0;
        bitField0 &= ~0x00000001;
        return this;
    }
}
