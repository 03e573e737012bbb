/*
 * Represents an empty protobuf message with no fields. Parsing reads and discards every field
 * until the end, the size is always 0 and writing emits nothing. It therefore always counts as
 * initialized. One default instance is shared, and SessionInfoBuilder makes new instances that are
 * equally empty. ResponseMessage nests it as field 1.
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

/** 会话信息: 目前没有字段 (protobuf, lite runtime) */
public final class SessionInfo extends GeneratedMessageLite implements MessageLiteOrBuilder {

    SessionInfo(SessionInfoBuilder builder) {
        super(builder);
    }

    /**
     * Used only for the default instance in the static block.
     */
    private SessionInfo(boolean noInit) {
    }

    private static final SessionInfo defaultInstance;

    static {
        defaultInstance = new SessionInfo(true);
        defaultInstance.initFields();
    }

    public static SessionInfo getDefaultInstance() {
        return defaultInstance;
    }

    public SessionInfo getDefaultInstanceForType() {
        return defaultInstance;
    }

    /**
     * With no known fields, every tag except 0 goes to skipField, so the input is consumed but
     * nothing is stored.
     */
    private SessionInfo(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
        initFields();
        try {
            boolean done = false;
            while (!done) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        done = true;
                        break;
                    default:
                        // skipField returns false on an end-group tag, which ends the message.
                        if (!input.skipField(tag)) {
                            done = true;
                        }
                        break;
                }
            }
        } catch (InvalidProtocolBufferException e) {
            throw e.setUnfinishedMessage(this);
        } catch (IOException e) {
            throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
        } finally {
            makeExtensionsImmutable();
        }
    }

    public static final Parser<SessionInfo> PARSER = new AbstractParser<SessionInfo>() {
        @Override
        public SessionInfo parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return new SessionInfo(input, extensionRegistry);
        }
    };

    @Override
    public Parser<SessionInfo> getParserForType() {
        return PARSER;
    }

    /**
     * Nothing to reset, because the message has no fields.
     */
    private void initFields() {
    }

    /**
     * -1 unchecked, 1 true; with no required fields it never becomes 0.
     */
    private byte memoizedIsInitialized = -1;

    public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) {
            return isInitialized == 1;
        }
        // No fields exist to check, so the result is always true.
        memoizedIsInitialized = 1;
        return true;
    }

    /**
     * Writes no bytes; it only fills the size cache.
     */
    public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
    }

    private int memoizedSerializedSize = -1;

    public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) {
            return size;
        }
        // Always 0 bytes, since there are no fields to count.
        size = 0;
        memoizedSerializedSize = size;
        return size;
    }

    @Override
    protected Object writeReplace() throws java.io.ObjectStreamException {
        return super.writeReplace();
    }

    /**
     * Any well-formed input gives an empty SessionInfo, because every field is skipped.
     */
    public static SessionInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return PARSER.parseFrom(data);
    }

    public static SessionInfoBuilder newBuilder() {
        return SessionInfoBuilder.create();
    }

    /**
     * Copies nothing, because there are no fields; it gives a fresh empty builder.
     */
    public static SessionInfoBuilder newBuilder(SessionInfo prototype) {
        return newBuilder().mergeFrom(prototype);
    }

    public SessionInfoBuilder newBuilderForType() {
        return newBuilder();
    }

    public SessionInfoBuilder toBuilder() {
        return newBuilder(this);
    }
}
