/*
 * Holds one record frame: an optional nested DeviceInfo as field 1 and a byte payload as field 2,
 * read from and written to the protobuf wire format. Bytes come in through PARSER, whose
 * constructor loops over tags, fills the fields and sets one bit in bitField0 for each field seen.
 * RecordMessageBuilder makes instances by copying its own fields and bits straight into the
 * package-private fields here. The has-methods, writeTo and getSerializedSize all test the same
 * bits, so a field is written only if it was parsed or set. Size and initialization results are
 * cached after the first call.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;

/** 记录帧: 设备信息与数据 (protobuf, lite runtime) */
public final class RecordMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {

    RecordMessage(RecordMessageBuilder builder) {
        super(builder);
    }

    /**
     * Used only for the shared default instance; it skips field setup, which the static block then
     * runs through initFields.
     */
    private RecordMessage(boolean noInit) {
    }

    private static final RecordMessage defaultInstance;

    static {
        defaultInstance = new RecordMessage(true);
        defaultInstance.initFields();
    }

    public static RecordMessage getDefaultInstance() {
        return defaultInstance;
    }

    public RecordMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Reads tags until tag 0 (end of input) or an end-group tag. Fields start at their defaults,
     * so an absent field reads as the default DeviceInfo or empty bytes.
     */
    private RecordMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 is field 1 with the length-delimited wire type (1 << 3 | 2). A second
                    // occurrence is merged into the DeviceInfo already read rather than replacing
                    // it, so two DeviceInfo entries on the wire combine into one.
                    case 10: {
                        DeviceInfoBuilder subBuilder = null;
                        if ((bitField0 & 0x00000001) == 0x00000001) {
                            subBuilder = deviceInfo.toBuilder();
                        }
                        deviceInfo = input.readMessage(DeviceInfo.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(deviceInfo);
                            deviceInfo = subBuilder.buildPartial();
                        }
                        bitField0 |= 0x00000001;
                        break;
                    }
                    // Tag 18 is field 2, length-delimited (2 << 3 | 2); a later occurrence
                    // overwrites an earlier payload.
                    case 18:
                        bitField0 |= 0x00000002;
                        payload = input.readBytes();
                        break;
                    default:
                        // Unknown fields are skipped and not kept. skipField returns false on an
                        // end-group tag, which ends this message.
                        if (!input.skipField(tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // Attaches the fields read so far, so that RecordMessageBuilder.mergeFrom can still
            // merge them before rethrowing.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            makeExtensionsImmutable();
        }
    }

    public static final Parser<RecordMessage> PARSER = new AbstractParser<RecordMessage>() {
        @Override
        public RecordMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new RecordMessage(input, extensionRegistry);
        }
    };

    @Override
    public Parser<RecordMessage> getParserForType() {
        return PARSER;
    }

    /**
     * Bit 0x1 marks deviceInfo as present and bit 0x2 marks payload; a field without its bit still
     * holds the default from initFields.
     */
    int bitField0;
    public static final int DEVICE_INFO_FIELD_NUMBER = 1;
    DeviceInfo deviceInfo;

    public boolean hasDeviceInfo() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public static final int PAYLOAD_FIELD_NUMBER = 2;
    ByteString payload;

    public boolean hasPayload() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getPayload() {
        return payload;
    }

    private void initFields() {
        deviceInfo = DeviceInfo.getDefaultInstance();
        payload = ByteString.EMPTY;
    }

    /**
     * -1 means not yet checked, 0 means false and 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
        // DeviceInfo is required: a message without field 1 is never initialized, so builder
        // build() and PARSER.parseFrom reject it.
        if (!hasDeviceInfo()) {
            memoizedIsInitialized = 0;
            return false;
        }
        if (hasDeviceInfo() && !getDeviceInfo().isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fills the cached size before any bytes are written.
        getSerializedSize();
        if ((bitField0 & 0x00000001) == 0x00000001) {
            output.writeMessage(1, deviceInfo);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            output.writeBytes(2, payload);
        }
    }

    /**
     * -1 means not yet computed; once computed, the value is returned without being recomputed.
     */
    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Example: with only a 3-byte payload set, the size is 1 tag byte + 1 length byte + 3 data
        // bytes = 5.
        size = 0;
        if ((bitField0 & 0x00000001) == 0x00000001) {
            size += CodedOutputStream.computeMessageSize(1, deviceInfo);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            size += CodedOutputStream.computeBytesSize(2, payload);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected Object writeReplace() throws java.io.ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Throws InvalidProtocolBufferException for malformed bytes, and also when the result fails
     * isInitialized, for example a frame without DeviceInfo.
     */
    public static RecordMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static RecordMessageBuilder newBuilder() {
        return RecordMessageBuilder.create();
    }

    /**
     * Copies the fields set in prototype into a fresh builder through mergeFrom; passing the
     * default instance gives an empty builder.
     */
    public static RecordMessageBuilder newBuilder(RecordMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public RecordMessageBuilder newBuilderForType() {
        return newBuilder();
    }

    public RecordMessageBuilder toBuilder() {
        return newBuilder(this);
    }
}
