/*
 * Builds at class load, in code, the file descriptor that DataPacket's reflection depends on. The
 * static block assembles the FileDescriptorProto with the field helper and validates it with no
 * dependencies. It then picks out DataPacket's descriptor and creates the accessor table that
 * DataPacketBuilder fills on first use. Everything is ready before any other member of this class
 * can be read.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.Descriptors;
import com.google.protobuf.GeneratedMessage;

/**
 * The descriptor of the messages of the WeChat frames (protocol.proto): DeviceInfo {required int32
 * type = 1}, DataPacket {required DeviceInfo device_info = 1; optional bytes payload = 2}.
 * DataPacket uses the full runtime (reflection through fieldAccessorTable), the other messages
 * the lite one.
 */
public final class ProtocolProto {

    private ProtocolProto() {
    }

    private static final Descriptors.FileDescriptor descriptor;
    static final Descriptors.Descriptor dataPacketDescriptor;
    static final GeneratedMessage.FieldAccessorTable fieldAccessorTable;

    static {
        // Message order matters: DataPacket is added second, which the get(1) below depends on.
        // Its device_info type name starts with a dot, so it resolves as the fully qualified
        // DeviceInfo in package calrovia.ble.
        FileDescriptorProto file = FileDescriptorProto.newBuilder()
                .setName("protocol.proto")
                .setPackage("calrovia.ble")
                .addMessageType(DescriptorProto.newBuilder().setName("DeviceInfo")
                        .addField(field("type", 1, FieldDescriptorProto.Type.TYPE_INT32,
                                FieldDescriptorProto.Label.LABEL_REQUIRED, null)))
                .addMessageType(DescriptorProto.newBuilder().setName("DataPacket")
                        .addField(field("device_info", 1, FieldDescriptorProto.Type.TYPE_MESSAGE,
                                FieldDescriptorProto.Label.LABEL_REQUIRED, ".calrovia.ble.DeviceInfo"))
                        .addField(field("payload", 2, FieldDescriptorProto.Type.TYPE_BYTES,
                                FieldDescriptorProto.Label.LABEL_OPTIONAL, null)))
                .build();
        try {
            descriptor = Descriptors.FileDescriptor.buildFrom(file, new Descriptors.FileDescriptor[0]);
        } catch (Descriptors.DescriptorValidationException e) {
            // A validation failure aborts class initialization, so any later use of this class or
            // of DataPacket's descriptor fails with an initialization error.
            throw new IllegalStateException(e);
        }
        dataPacketDescriptor = descriptor.getMessageTypes().get(1);
        // The names are camel-case field names in descriptor order; the table resolves them to
        // methods such as getDeviceInfo and hasPayload when ensureFieldAccessorsInitialized runs.
        fieldAccessorTable = new GeneratedMessage.FieldAccessorTable(dataPacketDescriptor,
                new String[] { "DeviceInfo", "Payload" });
    }

    private static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type,
            FieldDescriptorProto.Label label, String typeName) {
        FieldDescriptorProto.Builder field = FieldDescriptorProto.newBuilder().setName(name).setNumber(number)
                .setType(type).setLabel(label);
        // Only message fields pass a type name; scalar fields pass null and leave it unset.
        if (typeName != null) {
            field.setTypeName(typeName);
        }
        return field.build();
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }
}
