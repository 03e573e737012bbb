package com.calrovia.ble.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.enums.CommandType2;
import static com.calrovia.ble.command.CommandBuilder.parseHour;
import static com.calrovia.ble.command.CommandBuilder.parseMinute;
import static com.calrovia.ble.command.CommandBuilder.toWeekMask;
import com.calrovia.ble.util.AddressUtils;
import com.calrovia.ble.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BleCommandCodec
{
  private static final String TAG = BleCommandCodec.class.getSimpleName();
  public static final byte MODE_NONE = 0;
  public static final byte MODE_SYNC = 1;
  public static final byte MODE_ACK = 2;
  public static final byte MODE_QUERY = 3;
  public static final byte MODE_RESET = 4;
  /**
   * ON and OFF reuse the values 1 and 2 of SYNC and ACK, so the byte alone does not tell which set
   * is meant.
   */
  public static final byte MODE_ON = 1;
  public static final byte MODE_OFF = 2;

  /**
   * Returns "" when the bytes do not parse.
   */
  public static String extractHex(byte[] paramArrayOfByte)
  {
    ResponseMessage localResponseMessage = null;
    try
    {
      localResponseMessage = ResponseMessage.parseFrom(paramArrayOfByte);
    }
    catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
    {
      localInvalidProtocolBufferException.printStackTrace();
    }
    if ((localResponseMessage != null) && (localResponseMessage.getPayload() != null))
      return ByteUtils.toHexString(localResponseMessage.getPayload().toByteArray());
    return "";
  }

  private static byte[] buildEmptyQuery(String paramString)
  {
    DeviceInfo localDeviceInfo = createDeviceInfo();
    RecordMessageBuilder localRecordMessageBuilder = RecordMessage.newBuilder();
    localRecordMessageBuilder.setDeviceInfo(localDeviceInfo);
    // The payload is the one-character text "0".
    localRecordMessageBuilder.setPayload(ByteString.copyFromUtf8("0"));
    return localRecordMessageBuilder.build().toByteArray();
  }

  public static List buildRecordFrames(boolean paramBoolean, List paramList)
  {
    List localList2;
    // With paramBoolean false, the list is ignored and status frames are built instead.
    if (!paramBoolean)
    {
      localList2 = buildStatusFrames();
    }
    else
    {
      StringBuffer localStringBuffer = encodeRecords("91", paramList);
      CommandBuilder localCommandBuilder = CommandMessage.newBuilder();
      localCommandBuilder.setSessionInfo(SessionInfo.getDefaultInstance());
      try
      {
        localCommandBuilder.setPayload(ByteString.copyFrom(localStringBuffer.toString(), "UTF-8"));
      }
      catch (UnsupportedEncodingException localUnsupportedEncodingException)
      {
        localUnsupportedEncodingException.printStackTrace();
      }
      String str = ByteUtils.toHexString(localCommandBuilder.build().toByteArray());
      // Same layout as wrapFrame with id 30001 ("7531") and "0000" as paramString. Passing 5555555
      // instead of 30001 leaves the last frame unpadded.
      localList2 = splitHexFrames(new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + str.length() / 2), 4))
          .append("7531").append("0000").append(str).toString(), 5555555);
    }
    return localList2;
  }

  private static StringBuffer encodeRecords(String paramString, List paramList)
  {
    // Returns null for a null or empty list.
    if ((paramList == null) || (paramList.size() <= 0))
    return null;
      StringBuffer localStringBuffer = new StringBuffer();
      int i = paramList.size();

      // Array size and byte 3 both use the full list size, but only the first five alarms are
      // written, so later bytes stay zero. (byte)i keeps only the low 8 bits.
      byte[] arrayOfByte1 = new byte[i * 9 + 4];
      arrayOfByte1[0] = -111;
      arrayOfByte1[1] = 1;
      arrayOfByte1[2] = 1;
      arrayOfByte1[3] = (byte)i;
      // at most five alarms are encoded, nine bytes each
      int j = paramList.size() < 5 ? paramList.size() : 5;
      int k = 4;
      // For a non-null alarm, k grows by 8 and m by 1 per pass, so alarm m fills bytes 4 + 9m to
      // 12 + 9m: index, enabled, hour, minute, weekdays, vibration mode, duration, start and end
      // intensity.
      for (int m = 0; m < j; m++)
      {
          arrayOfByte1[(k + m)] = (byte)m;
          k++;

          AlarmItem localAlarmItem = (AlarmItem)paramList.get(m);
          if (localAlarmItem != null)
          {
            arrayOfByte1[(k + m)] = 0;
            if (localAlarmItem.isEnabled())
              arrayOfByte1[(k + m)] = 1;

            k++;
            arrayOfByte1[(k + m)] = (byte)parseHour(localAlarmItem.getTime());
            k++;
            arrayOfByte1[(k + m)] = (byte)parseMinute(localAlarmItem.getTime());
            k++;
            arrayOfByte1[(k + m)] = toWeekMask(localAlarmItem.getRepeatDays());
            k++;
            arrayOfByte1[(k + m)] = (byte)localAlarmItem.getVibrationMode().getValue();
            k++;
            // Vibration duration is capped at 60.
            arrayOfByte1[(k + m)] = (byte)(localAlarmItem.getVibrationDuration() > 60 ? 60 : localAlarmItem.getVibrationDuration());
            k++;
            arrayOfByte1[(k + m)] = (byte)localAlarmItem.getStartIntensity();
            k++;
            arrayOfByte1[(k + m)] = (byte)localAlarmItem.getEndIntensity();
          }
      }
      return localStringBuffer.append(ByteUtils.formatBytes(arrayOfByte1));
  }

  public static List buildSyncFrames(String paramString)
  {
    // Command id 20001. The on/off builders use 20002 and the time sync uses 20003.
    return wrapFrame(paramString, buildEmptyQuery(paramString), 20001);
  }

  public static List buildUpdateModeFrames(String paramString)
  {
    ByteString localByteString = ByteString.copyFromUtf8("update mode");
    DeviceInfo localDeviceInfo = createDeviceInfo();
    RecordMessageBuilder localRecordMessageBuilder = RecordMessage.newBuilder();
    localRecordMessageBuilder.setDeviceInfo(localDeviceInfo);
    localRecordMessageBuilder.setPayload(localByteString);
    return wrapFrame(paramString, localRecordMessageBuilder.build().toByteArray(), 20001);
  }

  public static List buildRecordsFrames(byte[] paramArrayOfByte)
  {
    // The bytes are formatted as text, and that text, not the bytes, becomes the payload.
    String str1 = ByteUtils.formatBytes(paramArrayOfByte);
    StringBuffer localStringBuffer = new StringBuffer().append(str1);
    CommandBuilder localCommandBuilder = CommandMessage.newBuilder();
    localCommandBuilder.setSessionInfo(SessionInfo.getDefaultInstance());
    try
    {
      localCommandBuilder.setPayload(ByteString.copyFrom(localStringBuffer.toString(), "UTF-8"));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    String str2 = ByteUtils.toHexString(localCommandBuilder.build().toByteArray());
    return splitHexFrames(new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + str2.length() / 2), 4))
        .append("7531").append("0000").append(str2).toString(), 5555555);
  }

  public static List buildCommandFrames(String paramString1, boolean paramBoolean, String paramString2)
  {

    	DataPacketBuilder localDataPacketBuilder = DataPacket.newBuilder();

    DeviceInfo localDeviceInfo = createDeviceInfo();
    localDataPacketBuilder.setDeviceInfo(localDeviceInfo);

      
        try
        {
          StringBuffer localStringBuffer = new StringBuffer();
          localStringBuffer.append(paramString2);
          
            
            
            // The payload is hex-digit text encoded as UTF-8, not raw bytes: "a1" with true
            // becomes the four bytes of "a101".
            if (paramBoolean)
              localStringBuffer.append("01");
            else
              localStringBuffer.append("00");
         

          localDataPacketBuilder.setPayload(ByteString.copyFrom(localStringBuffer.toString(), "UTF-8"));
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          localUnsupportedEncodingException.printStackTrace();
        }

        return wrapFrame(paramString1, localDataPacketBuilder.build().toByteArray(), 20002);
     
  }
  
  public static List buildNamedCommandFrames(String paramString1, boolean paramBoolean, String paramString2, String paramString3)
  {
      
        DataPacketBuilder localDataPacketBuilder = DataPacket.newBuilder();

        DeviceInfo localDeviceInfo = createDeviceInfo();
        localDataPacketBuilder.setDeviceInfo(localDeviceInfo);

          
            try
            {
              StringBuffer localStringBuffer = new StringBuffer();
              localStringBuffer.append(paramString2);
              localStringBuffer.append(paramString3);
              // Payload text is paramString2, paramString3, a fixed "01", then the flag as "01" or
              // "00".
              localStringBuffer.append("01");
                if (paramBoolean)
                  localStringBuffer.append("01");
                else
                  localStringBuffer.append("00");
             

              localDataPacketBuilder.setPayload(ByteString.copyFrom(localStringBuffer.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException)
            {
              localUnsupportedEncodingException.printStackTrace();
            }

            return wrapFrame(paramString1, localDataPacketBuilder.build().toByteArray(), 20002);
    
  }

  public static List buildTaggedCommandFrames(String paramString1, boolean paramBoolean, String paramString2)
  {
      
        DataPacketBuilder localDataPacketBuilder = DataPacket.newBuilder();

        DeviceInfo localDeviceInfo = createDeviceInfo();
        localDataPacketBuilder.setDeviceInfo(localDeviceInfo);

          
            try
            {
              StringBuffer localStringBuffer = new StringBuffer();
              localStringBuffer.append(paramString2);
             
                if (paramBoolean)
                  localStringBuffer.append("01");
                else
                  localStringBuffer.append("00");
              

              localDataPacketBuilder.setPayload(ByteString.copyFrom(localStringBuffer.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException localUnsupportedEncodingException)
            {
              localUnsupportedEncodingException.printStackTrace();
            }

            return wrapFrame(paramString1, localDataPacketBuilder.build().toByteArray(), 20002);
    
  }

  
  public static List buildTimeSyncFrames(String paramString)
  {
    return wrapFrame(paramString, buildTimeSyncPayload(paramString), 20003);
  }

  public static String formatDataString(String paramString1, float paramFloat1, float paramFloat2, int paramInt1, int paramInt2)
  {
    String str = paramString1 + AddressUtils.getAddress();

    StringBuilder localStringBuilder1 = new StringBuilder().append(str);
    // paramFloat1 is scaled by 100 and truncated, paramFloat2 only truncated; both are written as
    // hex padded to six digits, so 72.5 becomes "001c52". padLeft never truncates, so values above
    // 0xffffff or below zero make the field wider.
    StringBuilder localStringBuilder2 = localStringBuilder1.append("FE").append(padLeft(Integer.toHexString((int)(100.0F * paramFloat1)), 6))
        .append("FE").append(padLeft(Integer.toHexString((int)paramFloat2), 6)).append("01");

    String str1 = Integer.toHexString(paramInt1);
    StringBuilder localStringBuilder3;
    // Only type "50" pads paramInt1 to 8 and paramInt2 to 6 digits. Other types append unpadded
    // hex, so their field width depends on the value.
    if (paramString1.equals("50"))
      localStringBuilder3 = new StringBuilder().append(localStringBuilder2).append(padLeft(str1, 8));
    else
      localStringBuilder3 = new StringBuilder().append(localStringBuilder2).append(str1);

    String str2 = Integer.toHexString(paramInt2);
    StringBuilder localStringBuilder4;
    if (paramString1.equals("50"))
      localStringBuilder4 = new StringBuilder().append(localStringBuilder3).append(padLeft(str2, 6));
    else
      localStringBuilder4 = new StringBuilder().append(localStringBuilder3).append(str2);

    return localStringBuilder4.toString();
  }

  /**
   * Zero-pads on the left to paramInt characters. Longer input is returned whole, never truncated.
   * padLeft("12", 4) gives "0012".
   */
  private static String padLeft(String paramString, int paramInt)
  {
    String str = "";
    for (int i = 0; ; i++)
    {
      if (i >= paramInt - paramString.length())
        return str + paramString;
      str = str + "0";
    }
  }

  /**
   * Returns "" when the bytes do not parse.
   */
  public static String extractPayloadText(byte[] paramArrayOfByte)
  {
    String str = "";
    try
    {
      str = ResponseMessage.parseFrom(paramArrayOfByte).getPayload().toStringUtf8();
    }
    catch (InvalidProtocolBufferException localInvalidProtocolBufferException)
    {
      localInvalidProtocolBufferException.printStackTrace();
    }
    return str;
  }

  public static List buildStatusFrames()
  {
    String str1 = ByteUtils.formatBytes(new byte[] { -111, 1, 0 });
    StringBuffer localStringBuffer = new StringBuffer().append(str1);
    CommandBuilder localCommandBuilder = CommandMessage.newBuilder();
    localCommandBuilder.setSessionInfo(SessionInfo.getDefaultInstance());
    try
    {
      localCommandBuilder.setPayload(ByteString.copyFrom(localStringBuffer.toString(), "UTF-8"));
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    String str2 = ByteUtils.toHexString(localCommandBuilder.build().toByteArray());
    return splitHexFrames(new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + str2.length() / 2), 4))
        .append("7531").append("0000").append(str2).toString(), 5555555);
  }

  public static CommandType2 parseDataType(String paramString)
  {
    CommandType2 localCommandType=null;
    // Null, empty or unmatched codes give UNKNOWN; matching ignores case.
    if ((paramString == null) || (paramString.length() <= 0))
      return CommandType2.UNKNOWN;

      if (paramString.equalsIgnoreCase("c7"))
        localCommandType = CommandType2.PEDOMETER_DATA_C7;
      else if (paramString.equalsIgnoreCase("ca"))
        localCommandType = CommandType2.PEDOMETER_DATA_CA;
      else if (paramString.equalsIgnoreCase("c9"))
        localCommandType = CommandType2.PEDOMETER_DATA_C9;
      else if (paramString.equalsIgnoreCase("ce"))
        localCommandType = CommandType2.PEDOMETER_DATA_CE;
      else if (paramString.equalsIgnoreCase("cc"))
        localCommandType = CommandType2.WEIGHT_DATA_CC;
      else if (paramString.equalsIgnoreCase("c3"))
        localCommandType = CommandType2.WEIGHT_DATA_C3;
      else if (paramString.equalsIgnoreCase("80"))
        localCommandType = CommandType2.PEDOMETER_DATA_80;
      else if (paramString.equalsIgnoreCase("82"))
        localCommandType = CommandType2.PEDOMETER_DATA_82;
      else if (paramString.equalsIgnoreCase("8b"))
        localCommandType = CommandType2.PEDOMETER_DATA_8B;
      else if (paramString.equalsIgnoreCase("83"))
        localCommandType = CommandType2.PEDOMETER_DATA_83;
      else if (paramString.equalsIgnoreCase("8c"))
        localCommandType = CommandType2.PEDOMETER_DATA_8C;
      else if (paramString.equalsIgnoreCase("50"))
        localCommandType = CommandType2.PEDOMETER_DEVIE_INFO;
      else if (paramString.equalsIgnoreCase("51"))
        localCommandType = CommandType2.DAILY_MEASUREMENT_DATA;
      else if (paramString.equalsIgnoreCase("52"))
        localCommandType = CommandType2.SLEEP_DATA;
      else if(paramString.equalsIgnoreCase("98"))
    	  localCommandType = CommandType2.GLUCOSE_METER_98;
      else if(paramString.equalsIgnoreCase("99"))
    	  localCommandType = CommandType2.GLUCOSE_METER_99;
      else 
    	  localCommandType=CommandType2.UNKNOWN;
      
      return localCommandType;
    
  }

  public static boolean isKnownType(CommandType2 paramCommandType2)
  {
    // Every value, UNKNOWN included, reaches the shared return, so the result is always true. A
    // null argument throws NullPointerException from the switch.
    switch (paramCommandType2)
    {
      case PEDOMETER_DATA_80:
      case PEDOMETER_DATA_82:
      case PEDOMETER_DATA_83:
      case PEDOMETER_DATA_8B:
      case PEDOMETER_DATA_8C:
      case PEDOMETER_DATA_C7:
      case PEDOMETER_DATA_C9:
      case PEDOMETER_DATA_CA:
      case PEDOMETER_DATA_CE:
      case WEIGHT_DATA_C3:
      case WEIGHT_DATA_CC:
      default:
        return true;
    }
  }

  /**
   * Cuts the hex string into 40-character (20-byte) frames; an empty string gives an empty list.
   * Spaces are removed after cutting, so input containing spaces gives shorter frames. 90
   * characters give two full frames and a 10-character tail.
   */
  public static List splitHexFrames(String paramString, int paramInt)
  {
    ArrayList localArrayList = new ArrayList();
    int i = paramString.length() / 40;
    int j = paramString.length() % 40;
    for (int k = 0; ; k++)
    {
      if (k >= i)
      {
        String str;
        if (j > 0)
        {
          str = paramString.substring(i * 40, paramString.length());
          // Only id 30001 pads the last frame to 40 characters; any other value leaves it short.
          if (paramInt == 30001)
            str = ByteUtils.padRight(str, 40);

          localArrayList.add(str.replace(" ", ""));
        }
      
        return localArrayList;
      }
      localArrayList.add(paramString.substring(k * 40, k * 40 + 40).replace(" ", ""));
    }
  }

  /**
   * Every message built here carries a DeviceInfo of type 1.
   */
  public static DeviceInfo createDeviceInfo()
  {
	    DeviceInfoBuilder localDeviceInfoBuilder = DeviceInfo.newBuilder();
	    localDeviceInfoBuilder.setType(1);
	    return localDeviceInfoBuilder.build();
	   
  }

  private static byte[] buildTimeSyncPayload(String paramString)
  {

	  	TimeSyncBuilder localTimeSyncBuilder = TimeSyncMessage.newBuilder();
	  	localTimeSyncBuilder.setDeviceInfo(createDeviceInfo());
	  	localTimeSyncBuilder.setMode(1);
	  	localTimeSyncBuilder.setFormat(2);
	    Calendar localCalendar = Calendar.getInstance();
	    // getRawOffset leaves out daylight saving, and integer division drops partial hours: +5:30
	    // (19800000 ms) gives 5.
	    localTimeSyncBuilder.setTimeZone(localCalendar.getTimeZone().getRawOffset() / 3600000);
	    // Seconds since the epoch, narrowed to int.
	    localTimeSyncBuilder.setTimestamp((int)(localCalendar.getTimeInMillis() / 1000L));
	    return localTimeSyncBuilder.build().toByteArray();
   
  }

  public static List wrapFrame(String paramString, byte[] paramArrayOfByte, int paramInt)
  {
    String str = ByteUtils.toHexString(paramArrayOfByte);
    // Frame is "fe01", a 2-byte length, the command id in hex, paramString, then the payload. The
    // length counts payload bytes plus 8 and leaves out paramString: a 10-byte payload gives
    // "0012". Id 20001 prints as "4e21".
    StringBuffer localStringBuffer = new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + str.length() / 2), 4)).append(Integer.toHexString(paramInt)).append(paramString).append(str);
    return splitHexFrames(localStringBuffer.toString(), paramInt);
  }
}
