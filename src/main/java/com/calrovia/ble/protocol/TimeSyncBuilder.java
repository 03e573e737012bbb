/*
 * Collects the fields of a TimeSyncMessage: a nested DeviceInfo and four int values named mode,
 * format, timeZone and timestamp. Each setter stores its value and sets its own bit in bitField0,
 * and each clear method restores 0 or the default and removes the bit. buildPartial copies the
 * values and the bit word into a new message. build also requires TimeSyncMessage.isInitialized to
 * pass. Merging from a message or a stream ends in mergeFrom(TimeSyncMessage), which merges
 * DeviceInfo and overwrites each present int.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/** builder of TimeSyncMessage */
public final class TimeSyncBuilder extends GeneratedMessageLite.Builder<TimeSyncMessage, TimeSyncBuilder> implements MessageLiteOrBuilder {

    /**
     * Bits: 0x01 deviceInfo, 0x02 mode, 0x04 format, 0x08 timeZone, 0x10 timestamp; buildPartial
     * copies them unchanged.
     */
    private int bitField0;
    private DeviceInfo deviceInfo = DeviceInfo.getDefaultInstance();
    /**
     * The ints start at 0 without their bits, so has-methods can tell a value explicitly set to 0
     * from one never set.
     */
    private int mode = 0;
    private int format = 0;
    private int timeZone = 0;
    private int timestamp = 0;

    private TimeSyncBuilder() {
    }

    static TimeSyncBuilder create() {
        return new TimeSyncBuilder();
    }

    /**
     * Clears all values and all five bits, so every field reads as absent afterwards.
     */
    public TimeSyncBuilder clear() {
        super.clear();
        deviceInfo = DeviceInfo.getDefaultInstance();
        mode = 0;
        format = 0;
        timeZone = 0;
        timestamp = 0;
        bitField0 = 0;
        return this;
    }

    public TimeSyncBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    public TimeSyncMessage getDefaultInstanceForType() {
        return TimeSyncMessage.getDefaultInstance();
    }

    public TimeSyncMessage build() {
        TimeSyncMessage result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * No checks here; all five values and the bit word are copied straight into the new message.
     */
    public TimeSyncMessage buildPartial() {
        TimeSyncMessage result = new TimeSyncMessage(this);
        result.deviceInfo = deviceInfo;
        result.mode = mode;
        result.format = format;
        result.timeZone = timeZone;
        result.timestamp = timestamp;
        result.bitField0 = bitField0;
        return result;
    }

    /**
     * Only fields present in other are applied, so a field set here and absent there is kept. For
     * example, mode set to 3 here stays 3 when other has no mode.
     */
    public TimeSyncBuilder mergeFrom(TimeSyncMessage other) {
        if (other == TimeSyncMessage.getDefaultInstance()) {
            return this;
        }
        if (other.hasDeviceInfo()) {
            mergeDeviceInfo(other.getDeviceInfo());
        }
        if (other.hasMode()) {
            setMode(other.getMode());
        }
        if (other.hasFormat()) {
            setFormat(other.getFormat());
        }
        if (other.hasTimeZone()) {
            setTimeZone(other.getTimeZone());
        }
        if (other.hasTimestamp()) {
            setTimestamp(other.getTimestamp());
        }
        return this;
    }

    /**
     * Reuses TimeSyncMessage's check on a throwaway message.
     */
    public final boolean isInitialized() {
        return buildPartial().isInitialized();
    }

    public TimeSyncBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        TimeSyncMessage parsedMessage = null;
        try {
            parsedMessage = TimeSyncMessage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // Even on failure, the finally block merges the fields read before the error, and then
            // the exception is rethrown.
            parsedMessage = (TimeSyncMessage) e.getUnfinishedMessage();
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

    public TimeSyncBuilder setDeviceInfo(DeviceInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        deviceInfo = value;
        bitField0 |= 0x00000001;
        return this;
    }

    public TimeSyncBuilder mergeDeviceInfo(DeviceInfo value) {
        // Merges only into an existing non-default DeviceInfo; otherwise the incoming value
        // replaces it. The bit is set in both cases.
        if ((bitField0 & 0x00000001) == 0x00000001 && deviceInfo != DeviceInfo.getDefaultInstance()) {
            deviceInfo = DeviceInfo.newBuilder(deviceInfo).mergeFrom(value).buildPartial();
        } else {
            deviceInfo = value;
        }
        bitField0 |= 0x00000001;
        return this;
    }

    public TimeSyncBuilder clearDeviceInfo() {
        deviceInfo = DeviceInfo.getDefaultInstance();
        bitField0 &= ~0x00000001;
        return this;
    }

    public boolean hasMode() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Any int, including 0 and negative values, is stored and marked as present.
     */
    public TimeSyncBuilder setMode(int value) {
        mode = value;
        bitField0 |= 0x00000002;
        return this;
    }

    /**
     * Removing the bit means the field reads as absent again, although getMode returns 0 just as
     * before a set.
     */
    public TimeSyncBuilder clearMode() {
        mode = 0;
        bitField0 &= ~0x00000002;
        return this;
    }

    public boolean hasFormat() {
        return (bitField0 & 0x00000004) == 0x00000004;
    }

    public int getFormat() {
        return format;
    }

    public TimeSyncBuilder setFormat(int value) {
        format = value;
        bitField0 |= 0x00000004;
        return this;
    }

    public TimeSyncBuilder clearFormat() {
        format = 0;
        bitField0 &= ~0x00000004;
        return this;
    }

    public boolean hasTimeZone() {
        return (bitField0 & 0x00000008) == 0x00000008;
    }

    public int getTimeZone() {
        return timeZone;
    }

    public TimeSyncBuilder setTimeZone(int value) {
        timeZone = value;
        bitField0 |= 0x00000008;
        return this;
    }

    public TimeSyncBuilder clearTimeZone() {
        timeZone = 0;
        bitField0 &= ~0x00000008;
        return this;
    }

    public boolean hasTimestamp() {
        return (bitField0 & 0x00000010) == 0x00000010;
    }

    public int getTimestamp() {
        return timestamp;
    }

    /**
     * Stored as a Java int, so the value is kept exactly as given, including negative numbers.
     */
    public TimeSyncBuilder setTimestamp(int value) {
        timestamp = value;
        bitField0 |= 0x00000010;
        return this;
    }

    public TimeSyncBuilder clearTimestamp() {
        timestamp = 0;
        bitField0 &= ~0x00000010;
        return this;
    }
}
