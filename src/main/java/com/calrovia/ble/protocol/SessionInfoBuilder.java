/*
 * Builds SessionInfo messages, which have no fields, so the builder holds no state. buildPartial
 * and build both give a new empty message, and build never throws because SessionInfo is always
 * initialized. Merging from a message does nothing, and merging from a stream only consumes the
 * input.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/** builder of SessionInfo */
public final class SessionInfoBuilder extends GeneratedMessageLite.Builder<SessionInfo, SessionInfoBuilder> implements MessageLiteOrBuilder {


    private SessionInfoBuilder() {
    }

    static SessionInfoBuilder create() {
        return new SessionInfoBuilder();
    }

    public SessionInfoBuilder clear() {
        super.clear();
        return this;
    }

    /**
     * Gives a fresh builder; the snapshot merge copies nothing, because there are no fields.
     */
    public SessionInfoBuilder clone() {
        return create().mergeFrom(buildPartial());
    }

    public SessionInfo getDefaultInstanceForType() {
        return SessionInfo.getDefaultInstance();
    }

    public SessionInfo build() {
        SessionInfo result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    /**
     * Each call makes a new SessionInfo, never the shared default instance.
     */
    public SessionInfo buildPartial() {
        SessionInfo result = new SessionInfo(this);
        return result;
    }

    /**
     * Whether or not other is the default instance, nothing is copied, since there are no fields.
     */
    public SessionInfoBuilder mergeFrom(SessionInfo other) {
        if (other == SessionInfo.getDefaultInstance()) {
            return this;
        }
        return this;
    }

    public final boolean isInitialized() {
        return buildPartial().isInitialized();
    }

    /**
     * Reads and discards the message from input; after a parse error the partial message is
     * merged, which changes nothing, and the exception is rethrown.
     */
    public SessionInfoBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        SessionInfo parsedMessage = null;
        try {
            parsedMessage = SessionInfo.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            parsedMessage = (SessionInfo) e.getUnfinishedMessage();
            throw e;
        } finally {
            if (parsedMessage != null) {
                mergeFrom(parsedMessage);
            }
        }
        return this;
    }
}
