/*
 * Immutable protobuf lite message with one int32 field, type, whose presence is tracked in bit 0x1
 * of bitField0. PARSER builds it from a CodedInputStream through the private parsing constructor,
 * and DeviceInfoBuilder builds it from set values. writeTo and getSerializedSize emit the field
 * only when its bit is set. isInitialized and the serialized size are cached on first use, so an
 * instance must not change after it is built or parsed.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/** 设备信息 (微信帧内的基本信息): type (protobuf, lite runtime) */
public final class DeviceInfo extends GeneratedMessageLite implements MessageLiteOrBuilder {

    DeviceInfo(DeviceInfoBuilder builder) {
        super(builder);
    }

    /**
     * Builds the shared default instance without a builder; its bitField0 stays zero, so hasType
     * is false.
     */
    private DeviceInfo(boolean noInit) {
    }

    private static final DeviceInfo defaultInstance;

    static {
        defaultInstance = new DeviceInfo(true);
        defaultInstance.initFields();
    }

    public static DeviceInfo getDefaultInstance() {
        return defaultInstance;
    }

    public DeviceInfo getDefaultInstanceForType() {
        return defaultInstance;
    }

    private DeviceInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 8 is field 1 with wire type 0, (1 << 3) | 0, a varint; when the type
                    // field appears more than once, the last value read is kept.
                    case 8:
                        bitField0 |= 0x00000001;
                        type = input.readInt32();
                        break;
                    default:
                        // Unrecognised fields are skipped and dropped; an end-group tag stops the
                        // loop.
                        if (!input.skipField(tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            // Other I/O failures are wrapped, so callers see a single exception type that still
            // carries the partial message.
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            makeExtensionsImmutable();
        }
    }

    public static final Parser<DeviceInfo> PARSER = new AbstractParser<DeviceInfo>() {
        @Override
        public DeviceInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new DeviceInfo(input, extensionRegistry);
        }
    };

    @Override
    public Parser<DeviceInfo> getParserForType() {
        return PARSER;
    }

    int bitField0;
    public static final int TYPE_FIELD_NUMBER = 1;
    int type;

    public boolean hasType() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public int getType() {
        return type;
    }

    private void initFields() {
        type = 0;
    }

    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
        // type is required, so a parsed message lacking field 1 is uninitialized even though
        // getType returns 0.
        if (!hasType()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0 & 0x00000001) == 0x00000001) {
            output.writeInt32(1, type);
        }
    }

    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((bitField0 & 0x00000001) == 0x00000001) {
            // Example: type 5 takes 1 tag byte and 1 varint byte, 2 in total; a negative type is
            // sign-extended to a 10-byte varint, 11 in total.
            size += CodedOutputStream.computeInt32Size(1, type);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected Object writeReplace() throws java.io.ObjectStreamException {
        return super.writeReplace();
    }

    public static DeviceInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static DeviceInfoBuilder newBuilder() {
        return DeviceInfoBuilder.create();
    }

    public static DeviceInfoBuilder newBuilder(DeviceInfo prototype) {
        // Copies type only if it is set in prototype.
        return newBuilder().mergeFrom(prototype);
    }

    public DeviceInfoBuilder newBuilderForType() {
        return newBuilder();
    }

    public DeviceInfoBuilder toBuilder() {
        return newBuilder(this);
    }
}
