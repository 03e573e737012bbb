/*
 * Mutable builder for CommandMessage on the protobuf lite runtime. It keeps its own session info
 * and payload, with a presence bit for each in bitField0, and buildPartial copies those three
 * values into a new message. build adds the required-field check, and mergeFrom overlays the set
 * fields of another message or of parsed bytes. clone round-trips through buildPartial and
 * mergeFrom.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;

/** builder of CommandMessage */
public final class CommandBuilder extends GeneratedMessageLite.Builder<CommandMessage, CommandBuilder> implements MessageLiteOrBuilder {

    /**
     * Bit 0x1 marks sessionInfo as set and bit 0x2 marks payload; the has methods read only these
     * bits, never the field values.
     */
    private int bitField0;
    /**
     * Starts at the shared default instance, so the getters never return null before a set.
     */
    private SessionInfo sessionInfo = SessionInfo.getDefaultInstance();
    private ByteString payload = ByteString.EMPTY;

    private CommandBuilder() {
    }

    static CommandBuilder create() {
        return new CommandBuilder();
    }

    public CommandBuilder clear() {
        super.clear();
        sessionInfo = SessionInfo.getDefaultInstance();
        payload = ByteString.EMPTY;
        bitField0 = 0;
        return this;
    }

    public CommandBuilder clone() {
        // Only fields whose presence bits are set are carried into the clone; unset fields are at
        // their defaults in both builders anyway.
        return create().mergeFrom(buildPartial());
    }

    public CommandMessage getDefaultInstanceForType() {
        return CommandMessage.getDefaultInstance();
    }

    public CommandMessage build() {
        CommandMessage result = buildPartial();
        if (!result.isInitialized()) {
            // Thrown when session info is absent or is not itself initialized, following
            // CommandMessage.isInitialized.
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    public CommandMessage buildPartial() {
        // Fields are assigned by reference; later setters on this builder reassign the builder's
        // own fields and do not change a message already returned.
        CommandMessage result = new CommandMessage(this);
        result.sessionInfo = sessionInfo;
        result.payload = payload;
        result.bitField0 = bitField0;
        return result;
    }

    public CommandBuilder mergeFrom(CommandMessage other) {
        // The identity check against the default instance skips the work when there is nothing set
        // to merge.
        if (other == CommandMessage.getDefaultInstance()) {
            return this;
        }
        if (other.hasSessionInfo()) {
            mergeSessionInfo(other.getSessionInfo());
        }
        if (other.hasPayload()) {
            // The payload is replaced, not concatenated, like any single bytes field.
            setPayload(other.getPayload());
        }
        return this;
    }

    public final boolean isInitialized() {
        // Building a throwaway partial message lets the builder reuse the message's required-field
        // rules.
        return buildPartial().isInitialized();
    }

    public CommandBuilder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
        CommandMessage parsedMessage = null;
        try {
            parsedMessage = CommandMessage.PARSER.parsePartialFrom(input, extensionRegistry);
        } catch (InvalidProtocolBufferException e) {
            // On a parse error, the finally block still merges the fields read so far before the
            // exception propagates.
            parsedMessage = (CommandMessage) e.getUnfinishedMessage();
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

    public CommandBuilder setSessionInfo(SessionInfo value) {
        if (value == null) {
            throw new NullPointerException();
        }
        sessionInfo = value;
        bitField0 |= 0x00000001;
        return this;
    }

    public CommandBuilder mergeSessionInfo(SessionInfo value) {
        // Merges field by field only when a non-default session info is already present; otherwise
        // the incoming value simply replaces it.
        if ((bitField0 & 0x00000001) == 0x00000001 && sessionInfo != SessionInfo.getDefaultInstance()) {
            sessionInfo = SessionInfo.newBuilder(sessionInfo).mergeFrom(value).buildPartial();
        } else {
            sessionInfo = value;
        }
        bitField0 |= 0x00000001;
        return this;
    }

    public CommandBuilder clearSessionInfo() {
        sessionInfo = SessionInfo.getDefaultInstance();
        // Clearing resets both the value and its bit, so hasSessionInfo becomes false and build
        // fails until session info is set again.
        bitField0 &= ~0x00000001;
        return this;
    }

    public boolean hasPayload() {
        return (bitField0 & 0x00000002) == 0x00000002;
    }

    public ByteString getPayload() {
        return payload;
    }

    public CommandBuilder setPayload(ByteString value) {
        if (value == null) {
            throw new NullPointerException();
        }
        payload = value;
        bitField0 |= 0x00000002;
        return this;
    }

    public CommandBuilder clearPayload() {
        payload = ByteString.EMPTY;
        bitField0 &= ~0x00000002;
        return this;
    }
}
