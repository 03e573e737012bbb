/*
 * Builds outgoing device frames as hex strings and decodes reply payloads. Each builder fills a
 * protobuf message (DataPacket, RecordMessage, TimeSyncMessage or CommandMessage) with either the
 * device info from createDeviceInfo or default session info, plus a payload, and serialises it.
 * wrapFrame, or an inline copy of its layout, then adds "fe01", a length, a command id and a
 * device code. splitHexFrames cuts the result into 40-character pieces, which callers receive as a
 * list. extractHex, extractPayloadText and parseDataType work in the other direction, reading a
 * ResponseMessage or a type code.
 */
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
  /**
   * MODE_ON and MODE_OFF reuse the values 1 and 2 of MODE_SYNC and MODE_ACK, so a byte value alone
   * does not tell the two sets apart.
   */
  public static final byte MODE_NONE = 0;
  public static final byte MODE_SYNC = 1;
  public static final byte MODE_ACK = 2;
  public static final byte MODE_QUERY = 3;
  public static final byte MODE_RESET = 4;
  public static final byte MODE_ON = 1;
  public static final byte MODE_OFF = 2;

  /**
   * Parses data as a ResponseMessage and returns its payload bytes as hex. A parse failure is
   * printed and yields "", as does a null payload, so an empty string covers both an empty payload
   * and input that does not parse.
   */
  public static String extractHex(byte[] data)
  {
    ResponseMessage response = null;
    try
    {
      response = ResponseMessage.parseFrom(data);
    }
    catch (InvalidProtocolBufferException e)
    {
      e.printStackTrace();
    }
    if ((response != null) && (response.getPayload() != null))
      return ByteUtils.toHexString(response.getPayload().toByteArray());
    return "";
  }

  /**
   * Builds a RecordMessage whose payload is the single UTF-8 character "0". The device code goes
   * into the frame later, through wrapFrame, and not into this message.
   */
  private static byte[] buildEmptyQuery(String deviceCode)
  {
    DeviceInfo deviceInfo = createDeviceInfo();
    RecordMessageBuilder builder = RecordMessage.newBuilder();
    builder.setDeviceInfo(deviceInfo);
    builder.setPayload(ByteString.copyFromUtf8("0"));
    return builder.build().toByteArray();
  }

  /**
   * With enable true, encodes alarms through encodeRecords into hex text, puts that text as UTF-8
   * into a CommandMessage with default session info, and frames it in the 30001 layout.
   */
  public static List buildRecordFrames(boolean enable, List alarms)
  {
    List frames;
    // With enable false, the list is ignored and status frames are built instead.
    if (!enable)
    {
      frames = buildStatusFrames();
    }
    else
    {
      StringBuffer payload = encodeRecords("91", alarms);
      CommandBuilder builder = CommandMessage.newBuilder();
      builder.setSessionInfo(SessionInfo.getDefaultInstance());
      try
      {
        // UTF-8 is a charset every Java platform must support, so this catch is not reached in
        // practice; if it were, the payload would stay unset.
        builder.setPayload(ByteString.copyFrom(payload.toString(), "UTF-8"));
      }
      catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
      }
      String hex = ByteUtils.toHexString(builder.build().toByteArray());
      // Same layout as wrapFrame with id 30001 ("7531") and "0000" as deviceCode. Passing 5555555
      // instead of 30001 leaves the last frame unpadded.
      frames = splitHexFrames(new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + hex.length() / 2), 4))
          .append("7531").append("0000").append(hex).toString(), 5555555);
    }
    return frames;
  }

  /**
   * Lays out a 4-byte header whose last byte is the list size, then for each alarm its index,
   * enabled flag (1 or 0), hour, minute, weekday mask, vibration mode, capped duration, start
   * intensity and end intensity. Returns the ByteUtils.formatBytes text of the whole array, or
   * null for a null or empty list.
   */
  private static StringBuffer encodeRecords(String commandCode, List alarms)
  {
    if ((alarms == null) || (alarms.size() <= 0))
    return null;
      StringBuffer text = new StringBuffer();
      int i = alarms.size();

      byte[] bytes = new byte[i * 9 + 4];
      bytes[0] = -111;
      bytes[1] = 1;
      bytes[2] = 1;
      bytes[3] = (byte)i;
      // at most five alarms are encoded, nine bytes each
      int j = alarms.size() < 5 ? alarms.size() : 5;
      // k holds the write offset minus m. Each alarm raises k by eight and m by one, so alarm 0
      // fills indices 4 to 12 and alarm 1 starts at 13.
      int k = 4;
      for (int m = 0; m < j; m++)
      {
          bytes[(k + m)] = (byte)m;
          k++;

          AlarmItem alarm = (AlarmItem)alarms.get(m);
          if (alarm != null)
          {
            bytes[(k + m)] = 0;
            if (alarm.isEnabled())
              bytes[(k + m)] = 1;

            k++;
            bytes[(k + m)] = (byte)parseHour(alarm.getTime());
            k++;
            bytes[(k + m)] = (byte)parseMinute(alarm.getTime());
            k++;
            bytes[(k + m)] = toWeekMask(alarm.getRepeatDays());
            k++;
            bytes[(k + m)] = (byte)alarm.getVibrationMode().getValue();
            k++;
            // A duration of 90 is sent as 60; values of 60 or less pass through, and the cast
            // keeps only the low byte.
            bytes[(k + m)] = (byte)(alarm.getVibrationDuration() > 60 ? 60 : alarm.getVibrationDuration());
            k++;
            bytes[(k + m)] = (byte)alarm.getStartIntensity();
            k++;
            bytes[(k + m)] = (byte)alarm.getEndIntensity();
          }
      }
      return text.append(ByteUtils.formatBytes(bytes));
  }

  /**
   * Sends the "0" query under id 20001, the same id buildUpdateModeFrames uses, so the two frames
   * differ only in payload text.
   */
  public static List buildSyncFrames(String deviceCode)
  {
    return wrapFrame(deviceCode, buildEmptyQuery(deviceCode), 20001);
  }

  /**
   * Same id 20001 framing as buildSyncFrames, but the RecordMessage payload is the UTF-8 text
   * "update mode".
   */
  public static List buildUpdateModeFrames(String deviceCode)
  {
    ByteString payload = ByteString.copyFromUtf8("update mode");
    DeviceInfo deviceInfo = createDeviceInfo();
    RecordMessageBuilder builder = RecordMessage.newBuilder();
    builder.setDeviceInfo(deviceInfo);
    builder.setPayload(payload);
    return wrapFrame(deviceCode, builder.build().toByteArray(), 20001);
  }

  /**
   * Formats raw bytes with ByteUtils.formatBytes and sends that text in the 30001 layout used by
   * buildRecordFrames. Unlike encodeRecords, this adds no header, so data goes out as given.
   */
  public static List buildRecordsFrames(byte[] data)
  {
    String text = ByteUtils.formatBytes(data);
    StringBuffer payload = new StringBuffer().append(text);
    CommandBuilder builder = CommandMessage.newBuilder();
    builder.setSessionInfo(SessionInfo.getDefaultInstance());
    try
    {
      builder.setPayload(ByteString.copyFrom(payload.toString(), "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    String hex = ByteUtils.toHexString(builder.build().toByteArray());
    return splitHexFrames(new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + hex.length() / 2), 4))
        .append("7531").append("0000").append(hex).toString(), 5555555);
  }

  /**
   * Wraps a DataPacket whose payload text is content followed by "01" when flag is true or "00"
   * otherwise, framed under id 20002 ("4e22").
   */
  public static List buildCommandFrames(String deviceCode, boolean flag, String content)
  {

    	DataPacketBuilder builder = DataPacket.newBuilder();

    DeviceInfo deviceInfo = createDeviceInfo();
    builder.setDeviceInfo(deviceInfo);

      
        try
        {
          StringBuffer payload = new StringBuffer();
          payload.append(content);
          
            
            
            if (flag)
              payload.append("01");
            else
              payload.append("00");
         

          builder.setPayload(ByteString.copyFrom(payload.toString(), "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
        }

        return wrapFrame(deviceCode, builder.build().toByteArray(), 20002);
     
  }
  
  /**
   * Uses the same DataPacket and id 20002 as buildCommandFrames; only the payload text differs.
   * StringBuffer appends a null content or status as the text "null".
   */
  public static List buildNamedCommandFrames(String deviceCode, boolean flag, String content, String status)
  {
      
        DataPacketBuilder builder = DataPacket.newBuilder();

        DeviceInfo deviceInfo = createDeviceInfo();
        builder.setDeviceInfo(deviceInfo);

          
            try
            {
              StringBuffer payload = new StringBuffer();
              payload.append(content);
              payload.append(status);
              // Payload text is content, status, a fixed "01", then the flag as "01" or
              // "00".
              payload.append("01");
                if (flag)
                  payload.append("01");
                else
                  payload.append("00");
             

              builder.setPayload(ByteString.copyFrom(payload.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
              e.printStackTrace();
            }

            return wrapFrame(deviceCode, builder.build().toByteArray(), 20002);
    
  }

  /**
   * Gives the same output as buildCommandFrames for the same arguments: content plus "01" or "00",
   * under id 20002.
   */
  public static List buildTaggedCommandFrames(String deviceCode, boolean flag, String content)
  {
      
        DataPacketBuilder builder = DataPacket.newBuilder();

        DeviceInfo deviceInfo = createDeviceInfo();
        builder.setDeviceInfo(deviceInfo);

          
            try
            {
              StringBuffer payload = new StringBuffer();
              payload.append(content);
             
                if (flag)
                  payload.append("01");
                else
                  payload.append("00");
              

              builder.setPayload(ByteString.copyFrom(payload.toString(), "UTF-8"));
            }
            catch (UnsupportedEncodingException e)
            {
              e.printStackTrace();
            }

            return wrapFrame(deviceCode, builder.build().toByteArray(), 20002);
    
  }

  
  /**
   * Frames the current clock from buildTimeSyncPayload under id 20003, which is written as "4e23".
   */
  public static List buildTimeSyncFrames(String deviceCode)
  {
    return wrapFrame(deviceCode, buildTimeSyncPayload(deviceCode), 20003);
  }

  /**
   * Builds a record text from the type, then AddressUtils.getAddress(), then "FE"-prefixed weight
   * and height fields, a fixed "01", and value and extra in hex. Type "50" is also the code that
   * parseDataType maps to PEDOMETER_DEVIE_INFO.
   */
  public static String formatDataString(String type, float weight, float height, int value, int extra)
  {
    String prefix = type + AddressUtils.getAddress();

    StringBuilder header = new StringBuilder().append(prefix);
    // weight is scaled by 100 and truncated, height only truncated; both are written as
    // hex padded to six digits, so 72.5 becomes "001c52". padLeft never truncates, so values above
    // 0xffffff or below zero make the field wider.
    StringBuilder body = header.append("FE").append(padLeft(Integer.toHexString((int)(100.0F * weight)), 6))
        .append("FE").append(padLeft(Integer.toHexString((int)height), 6)).append("01");

    // Integer.toHexString writes negative numbers as their 32-bit two's complement, so -1 becomes
    // "ffffffff" here.
    String valueHex = Integer.toHexString(value);
    StringBuilder withValue;
    // Only type "50" pads value to 8 and extra to 6 digits. Other types append unpadded
    // hex, so their field width depends on the value.
    if (type.equals("50"))
      withValue = new StringBuilder().append(body).append(padLeft(valueHex, 8));
    else
      withValue = new StringBuilder().append(body).append(valueHex);

    String extraHex = Integer.toHexString(extra);
    StringBuilder withExtra;
    if (type.equals("50"))
      withExtra = new StringBuilder().append(withValue).append(padLeft(extraHex, 6));
    else
      withExtra = new StringBuilder().append(withValue).append(extraHex);

    return withExtra.toString();
  }

  /**
   * Zero-pads on the left to width characters. Longer input is returned whole, never truncated.
   * padLeft("12", 4) gives "0012".
   */
  private static String padLeft(String text, int width)
  {
    String padding = "";
    // Each pass adds one "0" until the length gap is filled. When width is at most text.length(),
    // the first check returns text at once.
    for (int i = 0; ; i++)
    {
      if (i >= width - text.length())
        return padding + text;
      padding = padding + "0";
    }
  }

  /**
   * Returns the ResponseMessage payload decoded as UTF-8, or "" when data does not parse.
   */
  public static String extractPayloadText(byte[] data)
  {
    String text = "";
    try
    {
      text = ResponseMessage.parseFrom(data).getPayload().toStringUtf8();
    }
    catch (InvalidProtocolBufferException e)
    {
      e.printStackTrace();
    }
    return text;
  }

  /**
   * Sends the three-byte body {-111, 1, 0} in the 30001 layout; buildRecordFrames uses it when
   * enable is false. The first two bytes match the start of the encodeRecords header, whose third
   * byte is 1 instead of 0.
   */
  public static List buildStatusFrames()
  {
    String text = ByteUtils.formatBytes(new byte[] { -111, 1, 0 });
    StringBuffer payload = new StringBuffer().append(text);
    CommandBuilder builder = CommandMessage.newBuilder();
    builder.setSessionInfo(SessionInfo.getDefaultInstance());
    try
    {
      builder.setPayload(ByteString.copyFrom(payload.toString(), "UTF-8"));
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    String hex = ByteUtils.toHexString(builder.build().toByteArray());
    return splitHexFrames(new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + hex.length() / 2), 4))
        .append("7531").append("0000").append(hex).toString(), 5555555);
  }

  /**
   * Maps a hex code to a CommandType2 without regard to case, so "C7" and "c7" give the same
   * value. Null, empty and unlisted codes give UNKNOWN, so the result is never null.
   */
  public static CommandType2 parseDataType(String code)
  {
    CommandType2 type=null;
    if ((code == null) || (code.length() <= 0))
      return CommandType2.UNKNOWN;

      if (code.equalsIgnoreCase("c7"))
        type = CommandType2.PEDOMETER_DATA_C7;
      else if (code.equalsIgnoreCase("ca"))
        type = CommandType2.PEDOMETER_DATA_CA;
      else if (code.equalsIgnoreCase("c9"))
        type = CommandType2.PEDOMETER_DATA_C9;
      else if (code.equalsIgnoreCase("ce"))
        type = CommandType2.PEDOMETER_DATA_CE;
      else if (code.equalsIgnoreCase("cc"))
        type = CommandType2.WEIGHT_DATA_CC;
      else if (code.equalsIgnoreCase("c3"))
        type = CommandType2.WEIGHT_DATA_C3;
      else if (code.equalsIgnoreCase("80"))
        type = CommandType2.PEDOMETER_DATA_80;
      else if (code.equalsIgnoreCase("82"))
        type = CommandType2.PEDOMETER_DATA_82;
      else if (code.equalsIgnoreCase("8b"))
        type = CommandType2.PEDOMETER_DATA_8B;
      else if (code.equalsIgnoreCase("83"))
        type = CommandType2.PEDOMETER_DATA_83;
      else if (code.equalsIgnoreCase("8c"))
        type = CommandType2.PEDOMETER_DATA_8C;
      else if (code.equalsIgnoreCase("50"))
        type = CommandType2.PEDOMETER_DEVIE_INFO;
      else if (code.equalsIgnoreCase("51"))
        type = CommandType2.DAILY_MEASUREMENT_DATA;
      else if (code.equalsIgnoreCase("52"))
        type = CommandType2.SLEEP_DATA;
      else if(code.equalsIgnoreCase("98"))
    	  type = CommandType2.GLUCOSE_METER_98;
      else if(code.equalsIgnoreCase("99"))
    	  type = CommandType2.GLUCOSE_METER_99;
      else 
    	  type=CommandType2.UNKNOWN;
      
      return type;
    
  }

  /**
   * Every listed case falls through to default, so this returns true for every type, UNKNOWN
   * included. A null type throws NullPointerException at the switch.
   */
  public static boolean isKnownType(CommandType2 type)
  {
    switch (type)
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
   * Cuts hex into consecutive 40-character pieces and strips spaces from each piece after cutting.
   * A shorter trailing piece is kept; only when commandId is 30001 is it passed through
   * ByteUtils.padRight to 40. For example, 90 characters give two full pieces and then a
   * 10-character tail. Empty input gives an empty list.
   */
  public static List splitHexFrames(String hex, int commandId)
  {
    ArrayList frames = new ArrayList();
    int i = hex.length() / 40;
    int j = hex.length() % 40;
    for (int k = 0; ; k++)
    {
      if (k >= i)
      {
        String tail;
        if (j > 0)
        {
          tail = hex.substring(i * 40, hex.length());
          if (commandId == 30001)
            tail = ByteUtils.padRight(tail, 40);

          frames.add(tail.replace(" ", ""));
        }
      
        return frames;
      }
      frames.add(hex.substring(k * 40, k * 40 + 40).replace(" ", ""));
    }
  }

  /**
   * Device info with type 1 and no other field set. Every DataPacket, RecordMessage and
   * TimeSyncMessage built here carries it.
   */
  public static DeviceInfo createDeviceInfo()
  {
	    DeviceInfoBuilder builder = DeviceInfo.newBuilder();
	    builder.setType(1);
	    return builder.build();
	   
  }

  private static byte[] buildTimeSyncPayload(String deviceCode)
  {

	  	TimeSyncBuilder builder = TimeSyncMessage.newBuilder();
	  	builder.setDeviceInfo(createDeviceInfo());
	  	builder.setMode(1);
	  	builder.setFormat(2);
	    Calendar calendar = Calendar.getInstance();
	    // getRawOffset leaves out daylight saving, and integer division truncates toward zero, so
	    // a +5:30 zone sends 5 and a -3:30 zone sends -3.
	    builder.setTimeZone(calendar.getTimeZone().getRawOffset() / 3600000);
	    // Epoch milliseconds divided by 1000 give whole seconds, which are then cast to int.
	    builder.setTimestamp((int)(calendar.getTimeInMillis() / 1000L));
	    return builder.build().toByteArray();
   
  }

  public static List wrapFrame(String deviceCode, byte[] payload, int commandId)
  {
    String hex = ByteUtils.toHexString(payload);
    // Frame is "fe01", a 2-byte length, the command id in hex, deviceCode, then the payload. The
    // length counts payload bytes plus 8 and leaves out deviceCode: a 10-byte payload gives
    // "0012". Id 20001 prints as "4e21".
    StringBuffer frame = new StringBuffer().append("fe01").append(padLeft(Integer.toHexString(8 + hex.length() / 2), 4)).append(Integer.toHexString(commandId)).append(deviceCode).append(hex);
    // commandId is passed on to splitHexFrames, where only 30001 pads the last piece; the ids used
    // with wrapFrame here are 20001 to 20003.
    return splitHexFrames(frame.toString(), commandId);
  }
}
