/*
 * A protobuf message holding an optional device-info submessage (field 1) and an optional byte
 * payload (field 2); the command frames in BleCommandCodec serialise it. bitField0 records which
 * fields are present. The parsing constructor sets those bits as tags arrive, and
 * getSerializedSize and writeTo emit only the fields whose bits are set. Instances are created
 * through DataPacketBuilder or parsed through PARSER, and both the serialised size and the
 * initialization check are cached after their first computation.
 */
package com.calrovia.ble.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;

public final class DataPacket extends GeneratedMessage  implements DataPacketOrBuilder {
	
	  // presence bits: 1 = deviceInfo, 2 = payload
	  int bitField0;
	  
	  public static final int DEVICE_INFO_FIELD_NUMBER = 1;
	  
	  DeviceInfo deviceInfo;
	  
	  public boolean hasDeviceInfo() {
		    return ((bitField0 & 1) == 1);
	  }
	  
	  public DeviceInfo getDeviceInfo() {
		    return deviceInfo;
	  }
	  
	  public static final int PAYLOAD_FIELD_NUMBER = 2;
	  ByteString payload;
	  
	  public boolean hasPayload() {
		    return ((bitField0 & 2) == 2);
	  }
	  
	  public ByteString getPayload() {
		    return payload;
	  }

	
	  DataPacket(
	      GeneratedMessage.Builder builder) {
	    super(builder);
	    this.unknownFields = builder.getUnknownFields();
	  }
	  private DataPacket(boolean noInit) { this.unknownFields = UnknownFieldSet.getDefaultInstance(); }
	  
	  /**
	   * Shared empty instance. The static block below gives it the default device info and
	   * ByteString.EMPTY, while its presence bits stay zero, so both has methods return false.
	   */
	  private static final DataPacket defaultInstance = new DataPacket(true);

	  static {
	    defaultInstance.initFields();
	  }

	  public static DataPacket getDefaultInstance() {
	    return defaultInstance;
	  }
	  
	  public DataPacket getDefaultInstanceForType() {
	    return defaultInstance;
	  }

	 
	 
	  private final UnknownFieldSet unknownFields;
	  public static Parser<DataPacket> PARSER =
	      new DataPacketParser();
	  
	  /**
	   * Reads tags until tag 0, which marks the end of input, or until parseUnknownField returns
	   * false. Unrecognised fields are kept and written back out by writeTo.
	   */
	  DataPacket(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
	      throws InvalidProtocolBufferException {
		    initFields();
		    UnknownFieldSet.Builder unknownFieldsBuilder =
		        UnknownFieldSet.newBuilder();
		    try {
		      boolean done = false;
		      while (!done) {
		        int tag = input.readTag();
		        switch (tag) {
		          case 0:
		            done = true;
		            break;
		          // The default branch sits before the field cases, but Java matches case labels
		          // by value, so tags 10 and 18 still reach their own branches.
		          default: {
		            if (!parseUnknownField(input, unknownFieldsBuilder,
		                                   extensionRegistry, tag)) {
		              done = true;
		            }
		            break;
		          }
		          
		          
		          // Tag 10 is field 1 with the length-delimited wire type. If device info was
		          // already read, the new value is merged onto it, so a repeated field 1 combines
		          // with the earlier one rather than replacing it.
		          case 10: {
		            DeviceInfoBuilder subBuilder = null;
		            if (((bitField0 & 0x00000001) == 0x00000001)) {
		              subBuilder = deviceInfo.toBuilder();
		            }
		            deviceInfo = input.readMessage(DeviceInfo.PARSER,
		                                                     extensionRegistry);
		            if (subBuilder != null) {
		              subBuilder.mergeFrom(deviceInfo);
		              deviceInfo = subBuilder.buildPartial();
		            }
		            bitField0 |= 0x00000001;
		            break;
		          }
		          // Tag 18 is field 2; a later occurrence replaces the earlier payload.
		          case 18: {
		            bitField0 |= 0x00000002;
		            payload = input.readBytes();
		            break;
		          }
		          
		        }
		      }
		    } catch (com.google.protobuf.InvalidProtocolBufferException e) {
		      // The partly read message travels with the exception, and the finally block still
		      // stores the unknown fields gathered so far.
		      throw e.setUnfinishedMessage(this);
		    } catch (IOException e) {
		      throw new com.google.protobuf.InvalidProtocolBufferException(
		          e.getMessage()).setUnfinishedMessage(this);
		    } finally {
		      this.unknownFields = unknownFieldsBuilder.build();
		      makeExtensionsImmutable();
		    }
		  }
	  
	  
	  
	  public static DataPacketBuilder newBuilder(DataPacket pack){
		  return newBuilder().mergeFrom(pack);
	  }
	 

	  
	  public static DataPacketBuilder newBuilder() {
		    return DataPacketBuilder.create();
	  }
	  
	  private void initFields() {
		    deviceInfo = DeviceInfo.getDefaultInstance();
		    payload = ByteString.EMPTY;
	  }
	  
	  protected DataPacketBuilder createBuilder(GeneratedMessage.BuilderParent parent) {
	    DataPacketBuilder builder = new DataPacketBuilder(parent);
	    return builder;
	  }

	  private byte memoizedIsInitialized = -1;
	  /**
	   * Cached as -1 for not yet known, 0 for false and 1 for true. Only device info is required,
	   * so a packet without a payload still counts as initialized.
	   */
	  public final boolean isInitialized() {
		    byte isInitialized = memoizedIsInitialized;
		    if (isInitialized != -1) return isInitialized == 1;

		    if (!hasDeviceInfo()) {
		      memoizedIsInitialized = 0;
		      return false;
		    }
		    if (!getDeviceInfo().isInitialized()) {
		      memoizedIsInitialized = 0;
		      return false;
		    }
		    memoizedIsInitialized = 1;
		    return true;
	  }

	  private int memoizedSerializedSize = -1;
	  /**
	   * Sums the encoded sizes of the present fields and the unknown fields, then caches the
	   * total, with -1 meaning not yet computed.
	   */
	  public int getSerializedSize() {
	    int size = memoizedSerializedSize;
	    if (size != -1) return size;

	    size = 0;
	    if (((bitField0 & 1) == 1)) {
		      size += CodedOutputStream.computeMessageSize(1, deviceInfo);
		}
	    if (((bitField0 & 2) == 2)) {
		      size += CodedOutputStream.computeBytesSize(2, payload);
	    }
	    size += getUnknownFields().getSerializedSize();
	    memoizedSerializedSize = size;
	    return size;
	  }

	  
	  @Override
	  protected Message.Builder newBuilderForType(
			  GeneratedMessage.BuilderParent parent) {
				return createBuilder(parent);
			}
	  @Override
	  protected Object writeReplace() throws java.io.ObjectStreamException {
				return super.writeReplace();
			}
	  
   
	  @Override
	  public void writeTo(CodedOutputStream output) throws IOException {
	    // The return value is discarded; the call fills the size cache before any field is
	    // written.
	    getSerializedSize();
	    if (((bitField0 & 1) == 1)) {
	      output.writeMessage(1, deviceInfo);
	    }
	    if (((bitField0 & 2) == 2)) {
	      output.writeBytes(2, payload);
	    }
	    getUnknownFields().writeTo(output);
	  }

	  
	  @Override
	  public Parser getParserForType() {
				return PARSER;
							
	  }
	  
	  
	  @Override
	  public final UnknownFieldSet getUnknownFields() {
			return this.unknownFields;
   }
	  
	  
	  
	   public  DataPacketBuilder newBuilderForType() { return newBuilder(); }
		  public  DataPacketBuilder toBuilder() { return newBuilder(this); }

	  @Override
	  protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() {
			return ProtocolProto.fieldAccessorTable
				        .ensureFieldAccessorsInitialized(
			                    DataPacket.class, DataPacketBuilder.class);
		}

}
