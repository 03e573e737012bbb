/*
 * Collects SessionInfo and payload values for a ResponseMessage, with presence bits laid out as in
 * the message. Setters store values and set bits, clear methods restore defaults and drop bits,
 * and buildPartial copies everything into a new message. Merging from a message or from a stream
 * ends in mergeFrom(ResponseMessage). There, SessionInfo values merge and the payload is
 * overwritten. build adds the initialization check, which for this message only looks into a
 * present SessionInfo.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/** builder of ResponseMessage */
public final class ResponseMessageBuilder extends GeneratedMessageLite.Builder<ResponseMessage, ResponseMessageBuilder> implements MessageLiteOrBuilder {

    /**
     * Presence bits: 0x1 sessionInfo, 0x2 payload, copied unchanged into built messages.
     */
    private int bitField0;
    private SessionInfo sessionInfo = SessionInfo.getDefaultInstance();
    private ByteString payload = ByteString.EMPTY;

    private ResponseMessageBuilder() {
    }

    static ResponseMessageBuilder create() {
        return new ResponseMessageBuilder();
    }

    /**
     * Resets every field to its default and drops all presence bits, so a later build gives an
     * empty message.
     */
    public ResponseMessageBuilder clear() {
        super.clear();
        sessionInfo = SessionInfo.getDefaultInstance();
        payload = ByteString.EMPTY;
        bitField0 = 0;
        return this;
    }

    /**
     * Copies through a built snapshot, so the new builder starts with equal values and an
     * independent bit word.
     */
    public ResponseMessageBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    public ResponseMessage getDefaultInstanceForType() {
        return ResponseMessage.getDefaultInstance();
    }

    public ResponseMessage build() {
        ResponseMessage result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * No validation here; the result shares the builder's current field references.
     */
    public ResponseMessage buildPartial() {
        ResponseMessage result = new ResponseMessage(this);
        result.sessionInfo = sessionInfo;
        result.payload = payload;
        result.bitField0 = bitField0;
        return result;
    }

    public ResponseMessageBuilder mergeFrom(ResponseMessage other) {
        // The default instance carries nothing, so merging it returns at once; elsewhere only
        // fields present in other are applied.
        if (other == ResponseMessage.getDefaultInstance()) {
            return this;
        }
        if (other.hasSessionInfo()) {
            mergeSessionInfo(other.getSessionInfo());
        }
        if (other.hasPayload()) {
            setPayload(other.getPayload());
        }
        return this;
    }

    /**
     * Delegates to a temporary message so both use the same rule.
     */
    public final boolean isInitialized() {
        return buildPartial().isInitialized();
    }

    public ResponseMessageBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        ResponseMessage parsedMessage = null;
        try {
            parsedMessage = ResponseMessage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // The fields parsed before a failure are merged by the finally block before the
            // exception leaves this method.
            parsedMessage = (ResponseMessage) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }

    public boolean hasSessionInfo() {
        return (bitField0 & 0x00000001) == 0x00000001;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public ResponseMessageBuilder setSessionInfo(SessionInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        sessionInfo = value;
        bitField0 |= 0x00000001;
        return this;
    }

    public ResponseMessageBuilder mergeSessionInfo(SessionInfo value) {
        // Combines with an existing non-default SessionInfo; otherwise stores value as given. The
        // presence bit is set either way.
        if ((bitField0 & 0x00000001) == 0x00000001 && sessionInfo != SessionInfo.getDefaultInstance()) {
            sessionInfo = SessionInfo.newBuilder(sessionInfo).mergeFrom(value).buildPartial();
        } else {
            sessionInfo = value;
        }
        bitField0 |= 0x00000001;
        return this;
    }

    public ResponseMessageBuilder clearSessionInfo() {
        sessionInfo = SessionInfo.getDefaultInstance();
        bitField0 &= ~0x00000001;
        return this;
    }

    public boolean hasPayload() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getPayload() {
        return payload;
    }

    /**
     * Null is rejected so that a present payload always holds a ByteString.
     */
    public ResponseMessageBuilder setPayload(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        payload = value;
        bitField0 |= 0x00000002;
        return this;
    }

    public ResponseMessageBuilder clearPayload() {
        payload = ByteString.EMPTY;
        bitField0 &= ~0x00000002;
        return this;
    }
}
