/*
 * Collects DeviceInfo and payload values for a RecordMessage and records which ones were set in
 * its own bitField0, using the same bit layout as the message. buildPartial copies the fields and
 * bits into a new RecordMessage without checks, while build also rejects a result that lacks
 * DeviceInfo. Both mergeFrom overloads lead to mergeFrom(RecordMessage), which merges DeviceInfo
 * and overwrites the payload. Parsing into a builder and merging another message therefore behave
 * the same way.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/** builder of RecordMessage */
public final class RecordMessageBuilder extends GeneratedMessageLite.Builder<RecordMessage, RecordMessageBuilder> implements MessageLiteOrBuilder {

    /**
     * Bit 0x1 is for deviceInfo and 0x2 for payload, matching RecordMessage so that buildPartial
     * can copy the word as it is.
     */
    private int bitField0;
    private DeviceInfo deviceInfo = DeviceInfo.getDefaultInstance();
    private ByteString payload = ByteString.EMPTY;

    private RecordMessageBuilder() {
    }

    static RecordMessageBuilder create() {
        return new RecordMessageBuilder();
    }

    public RecordMessageBuilder clear() {
        super.clear();
        deviceInfo = DeviceInfo.getDefaultInstance();
        payload = ByteString.EMPTY;
        bitField0 = 0;
        return this;
    }

    /**
     * Takes a snapshot of the current fields as a message and merges it into a new builder, so the
     * copy has the same values but its own bits.
     */
    public RecordMessageBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    public RecordMessage getDefaultInstanceForType() {
        return RecordMessage.getDefaultInstance();
    }

    public RecordMessage build() {
        RecordMessage result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * The new message and this builder hold the same DeviceInfo and ByteString references. Later
     * setter calls replace the builder's references and leave messages already built unchanged.
     */
    public RecordMessage buildPartial() {
        RecordMessage result = new RecordMessage(this);
        result.deviceInfo = deviceInfo;
        result.payload = payload;
        result.bitField0 = bitField0;
        return result;
    }

    public RecordMessageBuilder mergeFrom(RecordMessage other) {
        // Merging the shared default instance does nothing, and fields unset in other never clear
        // fields here.
        if (other == RecordMessage.getDefaultInstance()) {
            return this;
        }
        if (other.hasDeviceInfo()) {
            mergeDeviceInfo(other.getDeviceInfo());
        }
        if (other.hasPayload()) {
            setPayload(other.getPayload());
        }
        return this;
    }

    /**
     * Builds a throwaway message to reuse its check, so this returns false whenever DeviceInfo is
     * unset.
     */
    public final boolean isInitialized() {
        return buildPartial().isInitialized();
    }

    public RecordMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        RecordMessage parsedMessage = null;
        try {
            parsedMessage = RecordMessage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // On a parse failure, the fields read before the error are still merged in the finally
            // block, and then the exception propagates.
            parsedMessage = (RecordMessage) e.getUnfinishedMessage();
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

    public RecordMessageBuilder setDeviceInfo(DeviceInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        deviceInfo = value;
        bitField0 |= 0x00000001;
        return this;
    }

    public RecordMessageBuilder mergeDeviceInfo(DeviceInfo value) {
        // Merges field by field only when a non-default DeviceInfo is already set; otherwise the
        // incoming value is taken whole. In both cases the field is then marked present.
        if ((bitField0 & 0x00000001) == 0x00000001 && deviceInfo != DeviceInfo.getDefaultInstance()) {
            deviceInfo = DeviceInfo.newBuilder(deviceInfo).mergeFrom(value).buildPartial();
        } else {
            deviceInfo = value;
        }
        bitField0 |= 0x00000001;
        return this;
    }

    public RecordMessageBuilder clearDeviceInfo() {
        deviceInfo = DeviceInfo.getDefaultInstance();
        bitField0 &= ~0x00000001;
        return this;
    }

    public boolean hasPayload() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getPayload() {
        return payload;
    }

    public RecordMessageBuilder setPayload(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        payload = value;
        bitField0 |= 0x00000002;
        return this;
    }

    /**
     * Resets to empty bytes and clears the bit, so the payload is left out when the message is
     * written.
     */
    public RecordMessageBuilder clearPayload() {
        payload = ByteString.EMPTY;
        bitField0 &= ~0x00000002;
        return this;
    }
}
