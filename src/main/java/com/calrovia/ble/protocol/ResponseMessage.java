/*
 * Holds one device response frame: an optional nested SessionInfo as field 1 and a byte payload as
 * field 2, decoded from and encoded to the protobuf wire format. PARSER runs the reading
 * constructor, which fills the fields and sets one presence bit per field in bitField0.
 * ResponseMessageBuilder fills the package-private fields directly when it builds. writeTo,
 * getSerializedSize and the has-methods all depend on those bits. Unlike RecordMessage, no field
 * is required.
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

/** 设备的应答帧: 会话信息与数据 (protobuf, lite runtime) */
public final class ResponseMessage extends GeneratedMessageLite implements MessageLiteOrBuilder {

    ResponseMessage(ResponseMessageBuilder builder) {
        super(builder);
    }

    /**
     * Used only to create the default instance; the static block calls initFields afterwards.
     */
    private ResponseMessage(boolean noInit) {
    }

    private static final ResponseMessage defaultInstance;

    static {
        defaultInstance = new ResponseMessage(true);
        defaultInstance.initFields();
    }

    public static ResponseMessage getDefaultInstance() {
        return defaultInstance;
    }

    public ResponseMessage getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * Loops until tag 0 or an end-group tag, starting from default values, so fields missing from
     * the input keep the default SessionInfo or empty bytes.
     */
    private ResponseMessage(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    // Tag 10 = field 1, length-delimited. A repeated SessionInfo entry is merged
                    // into the one already read through its builder instead of replacing it.
                    case 10: {
                        SessionInfoBuilder subBuilder = null;
                        if ((bitField0 & 0x00000001) == 0x00000001) {
                            subBuilder = sessionInfo.toBuilder();
                        }
                        sessionInfo = input.readMessage(SessionInfo.PARSER, extensionRegistry);
                        if (subBuilder != null) {
                            subBuilder.mergeFrom(sessionInfo);
                            sessionInfo = subBuilder.buildPartial();
                        }
                        bitField0 |= 0x00000001;
                        break;
                    }
                    // Tag 18 = field 2, length-delimited; the last payload on the wire wins.
                    case 18:
                        bitField0 |= 0x00000002;
                        payload = input.readBytes();
                        break;
                    default:
                        // Unrecognised tags are skipped and discarded; an end-group tag makes
                        // skipField return false and stops the loop.
                        if (!input.skipField(tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            // The partially filled message travels with the exception so a builder can merge what
            // was read.
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            makeExtensionsImmutable();
        }
    }

    public static final Parser<ResponseMessage> PARSER = new AbstractParser<ResponseMessage>() {
        @Override
        public ResponseMessage parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new ResponseMessage(input, extensionRegistry);
        }
    };

    @Override
    public Parser<ResponseMessage> getParserForType() {
        return PARSER;
    }

    /**
     * 0x1 marks sessionInfo present and 0x2 marks payload present.
     */
    int bitField0;
    public static final int SESSION_INFO_FIELD_NUMBER = 1;
    SessionInfo sessionInfo;

    public boolean hasSessionInfo() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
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
        sessionInfo = SessionInfo.getDefaultInstance();
        payload = ByteString.EMPTY;
    }

    /**
     * Cache of the isInitialized result: -1 unknown, 0 false, 1 true.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
        // SessionInfo is optional; only a present one is checked, and an empty message counts as
        // initialized.
        if (hasSessionInfo() && !getSessionInfo().isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
        }
        memoizedIsInitialized = 1;
        return true;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
        // Fills the cached size first, before any field is written.
        getSerializedSize();
        if ((bitField0 & 0x00000001) == 0x00000001) {
            output.writeMessage(1, sessionInfo);
        }
        if ((bitField0 & 0x00000002) == 0x00000002) {
            output.writeBytes(2, payload);
        }
    }

    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Example: a set SessionInfo with no fields costs 1 tag + 1 zero length byte = 2, and a
        // 2-byte payload costs 1 + 1 + 2 = 4, for 6 in total.
        size = 0;
        if ((bitField0 & 0x00000001) == 0x00000001) {
            size += CodedOutputStream.computeMessageSize(1, sessionInfo);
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
     * Fails with InvalidProtocolBufferException on malformed input; because nothing is required,
     * any well-formed bytes, even none, parse.
     */
    public static ResponseMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static ResponseMessageBuilder newBuilder() {
        return ResponseMessageBuilder.create();
    }

    /**
     * Gives a builder preloaded with the fields set in prototype.
     */
    public static ResponseMessageBuilder newBuilder(ResponseMessage prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public ResponseMessageBuilder newBuilderForType() {
        return newBuilder();
    }

    public ResponseMessageBuilder toBuilder() {
        return newBuilder(this);
    }
}
