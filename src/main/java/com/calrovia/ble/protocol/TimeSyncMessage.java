/*
 * Holds the time-sync frame as a protobuf lite message: one embedded DeviceInfo plus four int32
 * fields for mode, format, time zone and timestamp. Decoding runs through PARSER, which calls the
 * stream constructor; that constructor reads tag by tag and sets one presence bit in bitField0 for
 * each field it meets. Encoding runs through getSerializedSize and writeTo, and both emit only
 * fields whose bit is set. New messages come from TimeSyncBuilder, and isInitialized accepts a
 * message only when deviceInfo is present.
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

/** 时间同步帧: 设备信息, 模式, 格式, 时区 (小时), 时间戳 (秒) (protobuf, lite runtime) */
public final class TimeSyncMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {

    /**
     * Builder-side constructor; nothing here assigns field values or bitField0, so the building
     * code sets them.
     */
    TimeSyncMessage(TimeSyncBuilder builder) {
        super(builder);
    }

    /**
     * Only the static default instance uses this constructor; the flag is ignored, and initFields
     * runs separately right after.
     */
    private TimeSyncMessage(boolean noInit) {
    }

    /**
     * Shared empty message that both default-instance getters return; no presence bit is set, so
     * every has-method returns false and every getter returns zero or DeviceInfo's default.
     */
    private static final TimeSyncMessage defaultInstance;

    static {
        defaultInstance = new TimeSyncMessage(true);
        defaultInstance.initFields();
    }

    public static TimeSyncMessage getDefaultInstance() {
        return defaultInstance;
    }

    public TimeSyncMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Reads until tag 0 (end of input) or an end-group tag. Each tag is the field number times 8
     * plus the wire type, so field 1 as an embedded message (wire type 2) arrives as 10, and field
     * 3 as a varint arrives as 24.
     */
    private TimeSyncMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    case 10: {
                        DeviceInfoBuilder subBuilder = null;
                        // A second occurrence of field 1 is merged into the first instead of
                        // replacing it: the earlier value becomes a builder, the new one is merged
                        // on top, and the result is rebuilt without an initialization check.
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
                    case 16:
                        // For scalar fields a later occurrence overwrites an earlier one; the
                        // presence bit is set before the read, so it stays set even when the read
                        // then throws.
                        bitField0 |= 0x00000002;
                        mode = input.readInt32();
                        break;
                    case 24:
                        bitField0 |= 0x00000004;
                        format = input.readInt32();
                        break;
                    case 32:
                        bitField0 |= 0x00000008;
                        timeZone = input.readInt32();
                        break;
                    case 40:
                        bitField0 |= 0x00000010;
                        timestamp = input.readInt32();
                        break;
                    default:
                        // Unknown fields are skipped so that frames with extra fields still parse;
                        // skipField returns false on an end-group tag, and that ends this message.
                        if (!input.skipField(tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The exception carries the partly filled message, so a caller can see what was read
            // before the error; other I/O errors are wrapped into the same exception type.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            makeExtensionsImmutable();
        }
    }

    public static final Parser<TimeSyncMessage> PARSER = new AbstractParser<TimeSyncMessage>() {
        @Override
        public TimeSyncMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new TimeSyncMessage(input, extensionRegistry);
        }
    };

    @Override
    public Parser<TimeSyncMessage> getParserForType() {
        return PARSER;
    }

    /**
     * Presence bits: 0x01 deviceInfo, 0x02 mode, 0x04 format, 0x08 timeZone, 0x10 timestamp. A
     * field counts as present only when its bit is set, even when its value equals the default.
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

    public static final int MODE_FIELD_NUMBER = 2;
    int mode;

    public boolean hasMode() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public int getMode() {
        return mode;
    }

    public static final int FORMAT_FIELD_NUMBER = 3;
    int format;

    public boolean hasFormat() {
        return (bitField0 & 0x00000004) == 0x00000004;
    }

    public int getFormat() {
        return format;
    }

    public static final int TIME_ZONE_FIELD_NUMBER = 4;
    int timeZone;

    public boolean hasTimeZone() {
        return (bitField0 & 0x00000008) == 0x00000008;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public static final int TIMESTAMP_FIELD_NUMBER = 5;
    int timestamp;

    public boolean hasTimestamp() {
        return (bitField0 & 0x00000010) == 0x00000010;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Sets the values reported for absent fields; the parse constructor calls it first, so absent
     * fields read as these defaults.
     */
    private void initFields() {
        deviceInfo = DeviceInfo.getDefaultInstance();
        mode = 0;
        format = 0;
        timeZone = 0;
        timestamp = 0;
    }

    /**
     * Cache for isInitialized: -1 means not computed yet, 0 means false, 1 means true.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Only deviceInfo is required, and it must itself be initialized; the other four fields are
     * optional. The first answer is cached for every later call.
     */
    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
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
        // The size pass runs first so that the embedded message's serialized size is computed and
        // cached before writeMessage writes its length prefix; fields are then written in
        // field-number order.
        getSerializedSize();
        if ((bitField0 & 0x00000001) == 0x00000001) {
            output.writeMessage(1, deviceInfo);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            output.writeInt32(2, mode);
        }
        if ((bitField0 & 0x00000004) == 0x00000004) {
            output.writeInt32(3, format);
        }
        if ((bitField0 & 0x00000008) == 0x00000008) {
            output.writeInt32(4, timeZone);
        }
        if ((bitField0 & 0x00000010) == 0x00000010) {
            output.writeInt32(5, timestamp);
        }
    }

    private int memoizedSerializedSize = -1;

    /**
     * Sums tag bytes and value bytes for each present field, once, then returns the cached total.
     * For example, mode 1 adds 2 bytes (one tag byte, one varint byte), while a negative int32
     * such as timeZone -5 is sign-extended to a 10-byte varint and adds 11.
     */
    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        size = 0;
        if ((bitField0 & 0x00000001) == 0x00000001) {
            size += CodedOutputStream.computeMessageSize(1, deviceInfo);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            size += CodedOutputStream.computeInt32Size(2, mode);
        }
        if ((bitField0 & 0x00000004) == 0x00000004) {
            size += CodedOutputStream.computeInt32Size(3, format);
        }
        if ((bitField0 & 0x00000008) == 0x00000008) {
            size += CodedOutputStream.computeInt32Size(4, timeZone);
        }
        if ((bitField0 & 0x00000010) == 0x00000010) {
            size += CodedOutputStream.computeInt32Size(5, timestamp);
        }
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected Object writeReplace() throws java.io.ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Throws InvalidProtocolBufferException on malformed bytes, and also when the result lacks
     * deviceInfo, because the parser's parseFrom checks isInitialized after parsing.
     */
    public static TimeSyncMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static TimeSyncBuilder newBuilder() {
        return TimeSyncBuilder.create();
    }

    /**
     * Returns a builder with prototype's present fields merged in, so a caller can change a few
     * fields and build again.
     */
    public static TimeSyncBuilder newBuilder(TimeSyncMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public TimeSyncBuilder newBuilderForType() {
        return newBuilder();
    }

    public TimeSyncBuilder toBuilder() {
        return newBuilder(this);
    }
}
