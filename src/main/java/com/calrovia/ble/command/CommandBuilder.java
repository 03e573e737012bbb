/*
 * Builds the byte payloads that the app sends to wearable and weight-scale devices over Bluetooth,
 * plus one reply to a command the device sends to the phone. The class holds no state: every
 * method is static, and each call returns a fresh array. Builders typically put a CommandType2
 * code or a HEADER_ constant first. They then write fields at a running index, or they join hex
 * text and decode it with ByteUtils. createCommand wraps the four weight-scale builders in a
 * ConnectionEvent. The time, weekday and heart-rate helpers near the end are shared by several
 * builders.
 */
package com.calrovia.ble.command;

import android.content.Context;
import android.text.TextUtils;

import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.AntiLostSetting;
import com.calrovia.ble.bean.AutoRecognitionItem;
import com.calrovia.ble.bean.CallingRemind;
import com.calrovia.ble.bean.enums.HeartDetectionSetting;
import com.calrovia.ble.bean.enums.HourSystem;
import com.calrovia.ble.bean.enums.LengthUnit;
import com.calrovia.ble.bean.enums.MessageType;
import com.calrovia.ble.bean.enums.NotificationType;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.BindInfo;
import com.calrovia.ble.bean.enums.EncourageType;
import com.calrovia.ble.bean.enums.CustomPageItem;
import com.calrovia.ble.bean.enums.ScreenMode;
import com.calrovia.ble.bean.enums.TargetState;
import com.calrovia.ble.bean.enums.WearingWay;
import com.calrovia.ble.bean.enums.WeightUnit;
import com.calrovia.ble.bean.enums.VibrationMode;
import com.calrovia.ble.bean.enums.ConfigInfo;
import com.calrovia.ble.bean.enums.CommandType3;
import com.calrovia.ble.bean.enums.Language;
import com.calrovia.ble.bean.enums.RegisterState;
import com.calrovia.ble.bean.enums.ClockDialStyle;
import com.calrovia.ble.bean.enums.UserSlot;
import com.calrovia.ble.bean.enums.GpsState;
import com.calrovia.ble.bean.enums.Weekday;
import com.calrovia.ble.bean.ControlStatus;
import com.calrovia.ble.bean.Encourage;
import com.calrovia.ble.bean.EventReminder;
import com.calrovia.ble.bean.HeartRateAlert;
import com.calrovia.ble.bean.HeartRateRange;
import com.calrovia.ble.bean.AtNightSetting;
import com.calrovia.ble.bean.SedentaryItem;
import com.calrovia.ble.bean.ShortIntPair;
import com.calrovia.ble.bean.IntValueHolder;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.IndexedList;
import com.calrovia.ble.bean.WeatherFuture;
import com.calrovia.ble.bean.SportsModeInfo;
import com.calrovia.ble.bean.DeviceInitResponse;
import com.calrovia.ble.bean.WeightTarget;
import com.calrovia.ble.bean.WeightTime;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.bean.DeviceConfigInfo;
import com.calrovia.ble.bean.FunctionSwitch;
import com.calrovia.ble.bean.BaseBean;
import com.calrovia.ble.bean.BehaviorReminder;
import com.calrovia.ble.core.log.BleLogger;
import com.calrovia.ble.core.command.event.ConnectionEvent;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.CommonUtils;
import com.calrovia.ble.util.PermissionUtils;
import com.calrovia.ble.util.ProtocolUtils;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class CommandBuilder {
    /**
     * Group type codes: each hex literal equals the decimal number in its name, so 0x2711 is 10001
     * and 0x4E21 is 20001.
     */
    public static final int TYPE_GROUP_A_10001 = 0x2711;
    public static final int TYPE_GROUP_B_10002 = 0x2712;
    public static final int TYPE_GROUP_C_10003 = 0x2713;
    public static final int TYPE_GROUP_D_20001 = 0x4E21;
    public static final int TYPE_GROUP_E_20002 = 0x4E22;
    public static final int TYPE_GROUP_F_20003 = 0x4E23;
    /**
     * Both weight-scale names carry the same value, 0x7531, which is 30001.
     */
    public static final int TYPE_WEIGHT_SCALE_30001 = 0x7531;
    public static final int TYPE_SCALE_30001 = 0x7531;
    /**
     * 0x54C563 is 5555555 in decimal, matching the name.
     */
    public static final int MAGIC_NUMBER_5555555 = 0x54C563;
    public static final String PREFIX_FE01 = "fe01";
    /**
     * Byte flags whose value is the digit in the name, 0x01 to 0x09.
     */
    public static final byte FLAG_1 = 0x01;
    public static final byte FLAG_2 = 0x02;
    public static final byte FLAG_3 = 0x03;
    public static final byte FLAG_4 = 0x04;
    public static final byte FLAG_5 = 0x05;
    public static final byte FLAG_6 = 0x06;
    public static final byte FLAG_7 = 0x07;
    public static final byte FLAG_8 = 0x08;
    public static final byte FLAG_9= 0x09;
    /**
     * Int flag values that builders cast to byte. FLAG_ON and FLAG_NONE mark an enabled or
     * disabled setting in the encourage, event reminder and heart-rate alert payloads. FLAG_ON is
     * also the fixed second byte of the GPS state payload.
     */
    public static final int FLAG_ALT = 0x02;
    public static final int FLAG_ON = 0x01;
    public static final int FLAG_NONE = 0x00;
    /**
     * Byte modes 0 to 3, named by their value.
     */
    public static final byte MODE_0 = 0x00;
    public static final byte MODE_1 = 0x01;
    public static final byte MODE_2 = 0x02;
    public static final byte MODE_3 = 0x03;
    public static final String TAG_02 = "02";
    public static final String TAG_08 = "08";

    /**
     * Header bytes named by their decimal value: 0x20 is 32, 0x21 is 33 and so on. HEADER_33 opens
     * the random-key and hex-code packets, HEADER_83 opens the index packet, and HEADER_65 to
     * HEADER_67 open the three A2 commands at the end.
     */
    public static final byte HEADER_32 = 0x20;
    public static final byte HEADER_34 = 0x22;
    public static final byte HEADER_33 = 0x21;
    public static final byte HEADER_67 = 0x43;
    public static final byte HEADER_66 = 0x42;
    public static final byte HEADER_65 = 0x41;
    public static final byte HEADER_64 = 0x40;
    public static final byte HEADER_83 = 0x53;
    public static final byte HEADER_82 = 0x52;
    public static final byte HEADER_81 = 0x51;
    public static final byte HEADER_80 = 0x50;
    public static final byte HEADER_68 = 0x44;
	
	
	/**
	 * Pairs a ConfigInfo key with a bean of the matching class and returns a ConnectionEvent
	 * carrying the command type and the built payload. Only the four A6 weight-scale keys are
	 * handled. A null bean, any other key, or a bean of the wrong class for its key yields null
	 * rather than an event with an empty payload.
	 */
	public static ConnectionEvent createCommand(ConfigInfo key, Object bean){
	  byte[] cmdByte = null;
      ConnectionEvent  command=null;
      if(bean!=null){
    	 if(ConfigInfo.A6_WEIGHT_SCALE_USER_INFO==key&&(bean instanceof ProductUserInfo)){
    		 command=new ConnectionEvent();
    		 command.setCommandType(CommandType2.PUSH_USER_INFO_TO_WEIGHT_FOR_A6);
    		 cmdByte=CommandBuilder.buildWeightUserInfoPacket((ProductUserInfo)bean);
    	 }
    	 else if(ConfigInfo.A6_WEIGHT_SCALE_TARGET==key&&(bean instanceof WeightTarget)){
    		 command=new ConnectionEvent();
    		 command.setCommandType(CommandType2.PUSH_TARGET_TO_WEIGHT_FOR_A6);
    		 cmdByte= CommandBuilder.buildWeightTargetPacket((WeightTarget)bean);
    	 }
    	 else if(ConfigInfo.A6_WEIGHT_SCALE_TIME==key&&(bean instanceof WeightTime)){
    		 command=new ConnectionEvent();
    		 command.setCommandType(CommandType2.PUSH_TIME_TO_WEIGHT_FOR_A6);
    		 cmdByte= CommandBuilder.buildWeightTimePacket((WeightTime)bean);	 
    	 }
    	 else if(ConfigInfo.A6_WEIGHT_SCALE_UNIT==key&&(bean instanceof WeightUnit)){
    		 command=new ConnectionEvent();
    		 command.setCommandType(CommandType2.PUSH_UNIT_TO_WEIGHT_FOR_A6);
    		 cmdByte= CommandBuilder.buildWeightUnitPacket((WeightUnit)bean);	 
    	 }
    	 // command is set only inside a matching branch, so a payload is attached only when one of
    	 // the four builders ran.
    	 if(command!=null){
    		 command.setPayload(cmdByte);
    	 }
      }
      return command;
	}
	
	/**
	 * Maps NotificationType onto MessageType one to one by name. Both null and ALL become
	 * DefaultMessage, and any constant without a case here becomes Unknown. A NotificationType
	 * added later is therefore sent as Unknown until it gets its own case.
	 */
	public static MessageType mapNotificationType(NotificationType type){
		MessageType messageType;
		if(type==null){
			messageType=MessageType.DefaultMessage;
		}
		else{
			switch(type){
			case ALL:
				messageType=MessageType.DefaultMessage;
				break;
			case INCOMING_CALL:
				messageType=MessageType.IncomingCall;
				break;
			case SMS:
				messageType=MessageType.Sms;
				break;
			case WECHAT:
				messageType=MessageType.Wechat;
				break;
			case QQ:
				messageType=MessageType.QQ;
				break;
			case FACEBOOK:
				messageType=MessageType.FaceBook;
				break;
			case TWITTER:
				messageType=MessageType.Twitter;
				break;
			case LINE:
				messageType=MessageType.Line;
				break;
			case GMAIL:
				messageType=MessageType.Gmail;
				break;
			case KAKAO:
				messageType=MessageType.Kakao;
				break;
			case WHATSAPP:
				messageType=MessageType.WhatsApp;
				break;
			case SE_WELLNESS:
				messageType=MessageType.SeWellness;
				break;
			case INSTAGRAM:
				messageType=MessageType.Instagram;
				break;
			default:
				messageType=MessageType.Unknown;
				break;
			}
		}
		return messageType;
	}
	
	/**
	 * Five bytes: HEADER_33 followed by a fresh random int, most significant byte first. A key of
	 * 0x12345678 gives 21 12 34 56 78. A new Random is created on each call.
	 */
	public static byte[] buildRandomKeyPacket() {
		byte[] cmd = new byte[5];
		int randomKey = new Random().nextInt();

		int cmdIndex = 0;
		cmd[cmdIndex++] = HEADER_33;
		cmd[cmdIndex++] = (byte) ((randomKey >> 24) & 0xff);
		cmd[cmdIndex++] = (byte) ((randomKey >> 16) & 0xff);
		cmd[cmdIndex++] = (byte) ((randomKey >> 8) & 0xff);
		cmd[cmdIndex++] = (byte) (randomKey & 0xff);

		return cmd;
	}
	
	/**
	 * Writes 0x57 and the low byte of code, and the third byte stays zero. A code of 0x1A2 yields
	 * 57 A2 00.
	 */
	public static byte[] buildByteCodePacket(int code) {
		byte[] cmd = new byte[3];
		int cmdIndex = 0;
		cmd[cmdIndex++] = 0x57;
		cmd[cmdIndex++] = (byte) code;
		return cmd;
	}
	
	/**
	 * Three bytes: the command code, then the low eight bits of minRate and of maxRate, with no
	 * check that min is below max.
	 */
	public static byte[] buildHeartRateRangePacket(int minRate, int maxRate){
	    int cmdIndex=0;
		byte[] cmd = new byte[3];
		cmd[cmdIndex++]=(byte) CommandType2.PUSH_MOMBO_PLUS_HEART_RATE_RANGE.getValue();
		cmd[cmdIndex++]= (byte) (minRate&0xff);
		cmd[cmdIndex++]= (byte) (maxRate&0xff);
		return cmd;
	}
	
	/**
	 * Returns a fixed 18-byte block: 0x03, the low byte of parentCode, up to 16 bytes of the UTF-8
	 * text, then spaces to the end. Text longer than 16 bytes is cut at the byte count. For
	 * example, "Hi" gives 03, the code byte, 'H', 'i' and then fourteen spaces. A null text
	 * returns null.
	 */
	public static byte[] buildStringPacket(int parentCode, String text) {
	    byte[] result=null;
		if(text!=null){
			byte[] contents = new byte[18];//18个英文字符长度
			try {
				byte[] textBytes=text.getBytes("UTF-8");
				int cmdIndex = 0;
				contents[cmdIndex++] = (byte) 0x03;
				contents[cmdIndex++] = (byte) parentCode;
				for (int i = 0; i < textBytes.length && cmdIndex < contents.length; i++) {
					contents[cmdIndex++] = textBytes[i];
				}
				// The loop starts at the last written index and sets every later slot, so each
				// position from cmdIndex through 17 becomes a space. When the text fills the
				// block, the loop does nothing.
				for(int i=(cmdIndex-1);i<(contents.length-1);i++){//空格填充
					contents[i+1]=' ';
				}
				result=contents;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;

	}
	
	/**
	 * Builds the age-based heart-rate zone payload: command code, age, then six one-byte zone
	 * bounds, eight bytes in all. An age below 1 or above 70 is replaced by 40 before the zones
	 * are computed.
	 */
	public static byte[] buildHeartRateZonesPacket(int age, List<HeartRateRange> defaultRateRanges){
		int cmdIndex=0;
		if(age<1){
			age=40;
		}else if(age>70){
			age=40;
		}

		int code=CommandType2.PUSH_MOMBO_PLUS_HEART_RATE_RANGE_FOR_AGE.getValue();
		byte[] cmd,beforeBytes;
		byte[] sourceCode=new byte[2];
		sourceCode[cmdIndex++]=(byte) code;
		sourceCode[cmdIndex++]=(byte) (age&0xff);
		// Six default bounds come from calcHeartRateZones. With age 30 the base is 190, and the
		// bounds are 114, 133, 133, 161, 161 and 190.
		int[] rates = calcHeartRateZones(age);
		int startIndex;

		// With at least three ranges supplied, the first three replace the computed bounds as
		// start/end pairs. The age is still sent but no longer shapes the zones. Fewer than three
		// ranges keeps every computed value.
		if(defaultRateRanges!=null&&defaultRateRanges.size()>=3){
			for(int i = 0;i<3;i++){
				startIndex = i*2;
				rates[startIndex]=defaultRateRanges.get(i).getStart();
				rates[startIndex+1]=defaultRateRanges.get(i).getEnd();
			}
		}

		beforeBytes=new byte[rates.length];
		for(int index=0;index<rates.length;index++){
			// Each bound is sent as its low byte, so values above 255 wrap.
			beforeBytes[index]=(byte) (rates[index]&0xff);
		}

		cmd=new byte[sourceCode.length+beforeBytes.length];
		int cmdLength;
		cmdLength=sourceCode.length;
		System.arraycopy(sourceCode, 0, cmd, 0, cmdLength);

		System.arraycopy(beforeBytes, 0, cmd, cmdLength, beforeBytes.length);
        cmdLength+=beforeBytes.length;
		return cmd;
	}
	
	
	/**
	 * Built as hex text: the command short rendered as hex, then state and the start flag as
	 * decimal text padded to two characters, and the whole text decoded back to bytes. A state
	 * from 0 to 9 becomes a byte from 00 to 09, and startMeasure true adds 01.
	 */
	public static byte[] buildMeasureSettingPacket(int state, boolean startMeasure){
		short commandCode = (short)CommandType2.DEVICE_A6_MEASURE_SETTING.getValue();
		String commandStr = ByteUtils.toHexString(ByteUtils.shortToBytes(commandCode));
		StringBuffer payload = new StringBuffer();
		payload.append(commandStr);
		payload.append(ByteUtils.leftPad(state+"", 2));
		payload.append(ByteUtils.leftPad((startMeasure ? 1 : 0)+"", 2));
		String result = payload.toString();
		
		return ByteUtils.hexCharsToBytes(result.toCharArray());
	}
	

	/**
	 * Returns null when the setting is null or its distance is zero or negative. Otherwise it
	 * returns three bytes: command code, 1 if enabled else 0, and the low byte of the distance. A
	 * distance of 300 is sent as 44, because 300 - 256 = 44.
	 */
	public static byte[] buildAntiLostPacket(AntiLostSetting antiLostSetting) {
		byte[] content = null;
		if(antiLostSetting!=null&&antiLostSetting.getDistance()>0){
			    int cmdCode= CommandType2.PUSH_ANTI_LOST.getValue();
				content=new byte[3];
		    	content[0]=(byte) cmdCode;
		    	content[1]=0x00;
		    	if(antiLostSetting.isEnabled()){
		    		content[1]=0x01;
		    	}
		    	content[2]=(byte) antiLostSetting.getDistance();
		}
        return content;
	}
	
	/**
	 * 心率检测
	 * @return
	 */
	public static byte[] buildHeartDetectionPacket(HeartDetectionSetting type) {
		// Two bytes, the command code then the enum's value; a null setting returns null. The time
		// format, unit, screen mode, wearing way and clock dial builders below use the same
		// two-byte shape.
		byte[] content = null;
		if(type==null){
			return content;
		}
		content=new byte[2];
		int cmdIndex =0;
		content[cmdIndex++]=(byte) CommandType2.PUSH_HEART_DETECTION.getValue();
		content[cmdIndex++]=(byte) type.getValue();
        return content;
	}
	
	/**
	 * 时间制式
	 * @param hourSystem
	 * @return
	 */
	public static byte[] buildTimeFormatPacket(HourSystem hourSystem) {
		// Null returns null; otherwise the PUSH_TIME_FORMAT code and the HourSystem value.
		byte[] content = null;
		if(hourSystem==null){
			return content;
		}
		content=new byte[2];
    	int cmdIndex =0;
    	content[cmdIndex++]=(byte) CommandType2.PUSH_TIME_FORMAT.getValue();
    	content[cmdIndex++]=(byte) hourSystem.getValue();
        return content;
	}
	
	/**
	 * PUSH_UNIT followed by the LengthUnit value; null returns null.
	 */
	public static byte[] buildUnitPacket(LengthUnit unit) {
		byte[] content = null;
		if(unit==null){
			return content;
		}
		content=new byte[2];
		int cmdIndex=0;
		content[cmdIndex++]=(byte) CommandType2.PUSH_UNIT.getValue();
		content[cmdIndex++]=(byte) unit.getValue();
        return content;
	}
	
	/**
	 * Hex-text build for the A6 bind notice: the command short as hex, then val and the BindInfo
	 * value, each as decimal text padded to two characters and decoded as hex digits. bindInfo
	 * must be non-null, because its value is read without a check.
	 */
	public static byte[] buildBindNoticePacket(BindInfo bindInfo, int val){
		short commandCode = (short)CommandType2.DEVICE_A6_BIND_NOTICE.getValue();
		String commandStr = ByteUtils.toHexString(ByteUtils.shortToBytes(commandCode));
		StringBuffer payload = new StringBuffer();
		payload.append(commandStr);
		payload.append(ByteUtils.leftPad(val+"", 2));
		payload.append(ByteUtils.leftPad(bindInfo.getValue()+"", 2));
		String result = payload.toString();
		
		return ByteUtils.hexCharsToBytes(result.toCharArray());
	}
	
	
	/**
	 * 显示模式
	 * @param mode
	 * @return
	 */
	public static byte[] buildScreenModePacket(ScreenMode mode) {
		// PUSH_SCREEN_MODE followed by the ScreenMode value; null returns null.
		byte[] content = null;
		if(mode==null){
			return content;
		}
		content=new byte[2];
    	int cmdIndex =0;
    	content[cmdIndex++]=(byte) CommandType2.PUSH_SCREEN_MODE.getValue();
    	content[cmdIndex++]=(byte) mode.getValue();
        return content;
	}
	
	/**
	 * 佩戴方式
	 * @param wearingWay
	 * @return
	 */
	public static byte[] buildWearingWayPacket(WearingWay wearingWay) {
		// PUSH_WEARING_WAY followed by the WearingWay value; null returns null.
		byte[] content = null;
		if(wearingWay==null){
			return content;
		}
		content=new byte[2];
    	int cmdIndex =0;
    	content[cmdIndex++]=(byte) CommandType2.PUSH_WEARING_WAY.getValue();
    	content[cmdIndex++]=(byte) wearingWay.getValue();
        return content;
	}
	
	
	/**
	 * 设置A6体重秤单位
	 * @param unit
	 * @return
	 */
	public static byte[] buildWeightUnitPacket(WeightUnit unit ){
		// Three bytes: the two-byte A6 unit command code followed by the unit value. There is no
		// null check, so unit must be non-null. createCommand reaches this only after an
		// instanceof test, which excludes null.
		byte[] commandCode = ByteUtils.shortToBytes((short)CommandType2.PUSH_UNIT_TO_WEIGHT_FOR_A6.getValue());
		byte unitByte = (byte) unit.getValue();

		byte[] temp = new byte[3];
		System.arraycopy(commandCode, 0, temp, 0, commandCode.length);
		temp[commandCode.length] = unitByte;
		return temp;
	}
	
	
	/**
	 * The command short as hex, followed by the user slot value as two decimal characters;
	 * userSlot must be non-null.
	 */
	public static byte[] buildUnbindNoticePacket(UserSlot userSlot){
		short commandCode = (short)CommandType2.DEVICE_A6_UNBIND_NOTICE.getValue();
		String commandStr = ByteUtils.toHexString(ByteUtils.shortToBytes(commandCode));
		StringBuffer payload = new StringBuffer();
		payload.append(commandStr);
		payload.append(ByteUtils.leftPad(userSlot.getValue()+"", 2));
		
		String result = payload.toString();
		return ByteUtils.hexCharsToBytes(result.toCharArray());
	}
	
	
	/**
	 * Two-byte query: QUERY_DEVICE_CONFIG_INFO, then a selector from 1 to 6. The selectors stand
	 * for user info, alarm clock, incoming-call message, heart-rate detection, sedentary and
	 * anti-lost. Any other ConfigInfo, null included, leaves the selector at 0.
	 */
	public static byte[] buildQueryConfigPacket(ConfigInfo configInfo){
		byte[] cmd=new byte[2];
		cmd[0]=(byte) CommandType2.QUERY_DEVICE_CONFIG_INFO.getValue();
	    if(ConfigInfo.A5_PEDOMETER_USER_INFO==configInfo){
	    	 	cmd[1]=0x01;
	    }
	    else if(ConfigInfo.A5_PEDOMETER_ALARM_CLOCK==configInfo){
	    	
	    		cmd[1]=0x02;
	    }
	    else if(ConfigInfo.PEDOMETER_INCOMING_CALL_MESSAGE==configInfo){
    	
    		cmd[1]=0x03;
	   }
	   else if(ConfigInfo.A5_HEART_RATE_DETECTION==configInfo){
		
			cmd[1]=0x04;
		}
	   else if(ConfigInfo.A5_PEDOMETER_SEDENTARY==configInfo){
		
			cmd[1]=0x05;
		}
	   else if(ConfigInfo.A5_PEDOMETER_ANTI_LOST==configInfo){
		
			cmd[1]=0x06;
		}
		return cmd;
	}
	
	
	/**
	 * Layout is the command code, the language code's bytes, a NUL terminator, four zero bytes and
	 * one more zero byte. For a code "en" that is 1 + 3 + 4 + 1 = 9 bytes. A null language returns
	 * null.
	 */
	public static byte[] buildLanguagePacket(Language lang) {
		byte[] content = null;
		if(lang==null){
			return content;
		}
		int code=CommandType2.PUSH_LANGUAGE.getValue();
		byte[] beforeBytes=null;
		// getBytes uses the platform default charset; a code made of ASCII letters gives one byte
		// per character.
		byte[] sourceCode=(lang.getCode()+"\0").getBytes();

		beforeBytes=new byte[4];
		byte[] restore=new byte[sourceCode.length+beforeBytes.length+1];
		int cmdIndex=0;
		restore[cmdIndex++]=(byte) code;
		System.arraycopy(sourceCode, 0, restore, cmdIndex, sourceCode.length);
		cmdIndex+=sourceCode.length;
		System.arraycopy(beforeBytes, 0, restore, cmdIndex, beforeBytes.length);
        cmdIndex+=beforeBytes.length;
		return restore;
	}
	
	/**
	 * PUSH_CLOCK_DIA_STYLE followed by the style value; null returns null.
	 */
	public static byte[] buildClockDialStylePacket(ClockDialStyle style) {
		byte[] content = null;
		if(style==null){
			return content;
		}
		content=new byte[2];
    	int cmdIndex =0;
    	content[cmdIndex++]=(byte) CommandType2.PUSH_CLOCK_DIA_STYLE.getValue();
    	content[cmdIndex++]=(byte) style.getValue();
        return content;
	}
	
	/**
	 * Six bytes: command code, four zero bytes, then the status value in the last byte.
	 * controlStatus must be non-null.
	 */
	public static byte[] buildControlStatusPacket(ControlStatus controlStatus){
		
		int code=CommandType2.PUSH_CONTROL_STATUS.getValue();
		byte[] restore=null;
		restore=new byte[6];

		int cmdIndex=0;
		restore[cmdIndex++]=(byte) code;
		// 状态值写在最后一个字节
		cmdIndex+=(restore.length-2);
		restore[cmdIndex++]=(byte) controlStatus.getValue();
		return restore;
	}
	
	
	/**
	 * 鼓励目标
	 * @param encourage
	 * @return
	 */
	public static byte[] buildEncouragePacket(Encourage encourage) {
		// Seven bytes: command code, enabled flag, encourage type, then a four-byte integer
		// target. When CommonUtils.isEmpty reports the bean empty, the result is null.
		byte[] content=null;
		if(CommonUtils.isEmpty(encourage)){
			return content;
		}
		int code=CommandType2.PUSH_ENCOURAGE_MULTI.getValue();
		byte[] beforeBytes=null; 
		beforeBytes=new byte[7];
		
		content = new byte[beforeBytes.length];
		int cmdIndex=0;
		content[cmdIndex++]=(byte) code;
		content[cmdIndex++]=(byte) (encourage.isEnabled()?FLAG_ON:FLAG_NONE);
		content[cmdIndex++]=(byte) encourage.getType().getValue();
		float targetVal=encourage.getValue();
		// Calorie targets are sent in tenths: 12.34 becomes 123.4, then 123 after the cast below.
		// Other types are only truncated, so 8.9 becomes 8.
		if(encourage.getType()==EncourageType.CALORIE){//乘10后取整
			targetVal=targetVal*10;
		}
		int targetInt=(int) targetVal;
		byte[] targetBytes=ByteUtils.intToBytes(targetInt);
		int copylength=targetBytes.length;
		// intToBytes must return four bytes here, since exactly four slots remain after the three
		// header bytes.
		System.arraycopy(targetBytes, 0, content, cmdIndex, copylength);
        return content;
	}
	
	/**
	 * 事件提醒
	 * @param eventReminder
	 * @return
	 */
	public static byte[] buildEventReminderPacket(EventReminder eventReminder) {
		// Builds a list-style payload holding one reminder: command code, item count, then the
		// item. The item is type, content length, content padded on the right to 24 characters,
		// enabled flag, hour, minute and weekday mask. It ends with category, duration, repeat and
		// interval.
		byte[] content=null;
		if(CommonUtils.isEmpty(eventReminder)){
			return content;
		}
		int code=CommandType2.PUSH_EVENT_REMINDER.getValue();
		List<byte[]> dataList=new ArrayList<byte[]>();
		byte[] item=null;
		
		int state=eventReminder.getType();
		// The length byte records the encoded byte count, not the character count; getBytes uses
		// the platform default charset.
		byte[] contentBytes=ByteUtils.padRight(eventReminder.getContent(),24).getBytes();
		int length= contentBytes.length;
		item=new byte[2+contentBytes.length+8];
		int cmdIndex=0;
		item[cmdIndex++]=(byte) state;
		item[cmdIndex++]=(byte) length;
		int copylength=contentBytes.length;
		System.arraycopy(contentBytes, 0, item, cmdIndex, copylength);
		
		cmdIndex+=copylength;
		item[cmdIndex++]=(byte) (eventReminder.isEnabled()?FLAG_ON:FLAG_NONE);
		item[cmdIndex++]=(byte) eventReminder.getHour();
		item[cmdIndex++]=(byte) eventReminder.getMinute();
		item[cmdIndex++]=toWeekMask(eventReminder.getTime());
		item[cmdIndex++]=(byte) eventReminder.getCategory().getValue();
		// Durations above 60 are clamped, so 90 is sent as 60.
		if(eventReminder.getDuration()>60){
			item[cmdIndex++]=(byte) 60;
		}else{
			item[cmdIndex++]=(byte) eventReminder.getDuration();
		}
		item[cmdIndex++]=(byte) eventReminder.getRepeat();
		item[cmdIndex++]=(byte) eventReminder.getInterval();
        dataList.add(item);

        // dataList holds exactly one item here, so the count byte is 1 and the payload is 2 plus
        // the item length.
        int dataSize=dataList.size();
        int contentLength=0;
        for(byte[] data:dataList){
        	contentLength+=data.length;
        }
        content=new byte[2+contentLength];
        int cmdLength=2;
        content[0]=(byte) code;
        content[1]=(byte) dataSize;
        for(int i=0;i<dataList.size();i++){
        	byte[] data=dataList.get(i);
        	System.arraycopy(data, 0, content, cmdLength, data.length);
        	cmdLength+=data.length;
        }
		return content;
	}
	
	
	
	/**
	 * 设置心率报警提醒
	 * @param alert
	 * @return
	 */
	public static byte[] buildHeartRateAlertPacket(HeartRateAlert alert){
	// Eight bytes: command code, four zero bytes, upper rate, lower rate and the enabled flag. A
	// null alert returns null.
	byte[] content=null;
	if(alert==null){
		return content;
	}
	int code=CommandType2.PUSH_HEART_RATE_ALERT.getValue();
	int cmdIndex=0;
	content = new byte[8];
	content[cmdIndex++]=(byte) code;
	cmdIndex+=4;
	
	int maxValue=alert.getMaxRate();
	int minValue=alert.getMinRate();
	int maxRate=maxValue;
	int minRate=minValue;
	// Puts the larger rate first: max 50 and min 120 are sent as 120 then 50. Equal values pass
	// unchanged.
	if(maxValue<=minValue){
		maxRate=minValue;
		minRate=maxValue;
	}
	content[cmdIndex++]=(byte)maxRate;
	content[cmdIndex++]=(byte)minRate;
	content[cmdIndex++]=(byte) (alert.isEnabled()?FLAG_ON:FLAG_NONE);
	return content;
	}

	
	
	/**
	 * 设置运动信息
	 * @param entity
	 * @return
	 */
	public static byte[] buildSportsInfoPacket(ShortIntPair entity) {
		// Nine bytes: command code, two zero bytes, the two-byte flag and the four-byte count. A
		// null entity returns null.
		byte[] content = null;
		if(entity==null){
			return content;
		}
    	int code=CommandType2.PUSH_SPORTS_INFO.getValue();
		int cmdIndex=0;
		content = new byte[9];
		content[cmdIndex++]=(byte) code;
		cmdIndex+=2;

		byte[] flagBytes=ByteUtils.shortToBytes(entity.getFlag());
		System.arraycopy(flagBytes, 0, content, cmdIndex, flagBytes.length);
		cmdIndex+=flagBytes.length;
		
		byte[] valueBytes=ByteUtils.intToBytes(entity.getCount());
		System.arraycopy(valueBytes, 0, content, cmdIndex, valueBytes.length);
		cmdIndex+=valueBytes.length;
		
        return content;
	}
	
	/**
	 * 同步游泳信息
	 * @param model
	 * @return
	 */
	public static byte[] buildSwimmingInfoPacket(IntValueHolder model){
		// Six bytes: command code, the integer 1 as four bytes, and the low byte of the model
		// value, so 300 becomes 44.
		byte[] content = null;
		if(model==null){
			return content;
		}
		int code=CommandType2.PUSH_SWIMMING_INFO.getValue();
		int cmdIndex=0;
		content = new byte[6];
		content[cmdIndex++]=(byte) code;
		
		byte[] flagBytes=ByteUtils.intToBytes(1);
		System.arraycopy(flagBytes, 0, content, cmdIndex, flagBytes.length);
		cmdIndex+=flagBytes.length;
		
		content[cmdIndex++]=(byte) (model.getValue() & 0xff);

		return content;
	}


	/**
	 * A5计步设备--用户数据
	 */
	public static byte[] buildUserInfoPedometerPacket(PedometerUserInfo userInfo) {
		// Fifteen bytes for the A5 pedometer: command code, clear-data flag, weight float, height
		// float, target type and a four-byte target. A null userInfo returns null.
		byte[] content = null;
		if (userInfo == null)
			return content;

		int code = CommandType2.PUSH_USER_INFO_TO_PEDOMETER.getValue();

		content = new byte[15];
		int cmdIndex = 0;
		content[cmdIndex++] = (byte) code;
		content[cmdIndex] = 0x00;
		// The flag is written over the default 0, so it stays 0 unless clearing is requested.
		if (userInfo.isClearData()) {
			// 0 - 不清除 1 - 清除
			content[cmdIndex] = 0x01;
		}

		cmdIndex++;

		// A positive weight is clamped to 5–300 and sent as the four bytes of its float hex form,
		// so 400 is sent as 300. A zero or negative weight sends the fixed bytes FF 00 02 58
		// instead.
		if (userInfo.getWeight() > 0) {
			float weight = userInfo.getWeight();
			if (weight > 300)
				weight = 300f;
			if (weight < 5f)
				weight = 5f;

			String hexStr = ByteUtils.floatToHex(weight);

			byte[] weightBytes = ByteUtils.hexToBytes(hexStr);

			int copyLength = 4;

			System.arraycopy(weightBytes, 0, content, cmdIndex, copyLength);
			cmdIndex += copyLength;
		} else {
			content[cmdIndex++] = (byte) 0xff;
			content[cmdIndex++] = 0x00;
			content[cmdIndex++] = 0x02;
			content[cmdIndex++] = 0x58;
		}

		// Height is clamped to 0.5–3 the same way: 1.75 passes unchanged and 0.2 becomes 0.5. A
		// non-positive height sends FE 00 00 AF.
		if (userInfo.getHeight() > 0) {
			float height = userInfo.getHeight();
			if (height > 3f)
				height = 3f;
			if (height < 0.5)
				height = 0.5f;

			String hexStr = ByteUtils.floatToHex(height);

			byte[] heightBytes = ByteUtils.hexToBytes(hexStr);

			int copyLength = 4;

			System.arraycopy(heightBytes, 0, content, cmdIndex, copyLength);
			cmdIndex += copyLength;
		} else {
			content[cmdIndex++] = (byte) 0xfe;
			content[cmdIndex++] = 0x00;
			content[cmdIndex++] = 0x00;
			content[cmdIndex++] = (byte) 0xaf;
		}

		TargetState targetState = userInfo.getTargetState();
		// A null target state is sent as type 0. Since no branch below then matches, the target
		// bytes stay all zero.
		content[cmdIndex++] = (byte) (targetState == null ? 0 : targetState.getValue());

		byte[] targetByte = new byte[4];
		String targetStr = "";
		if (userInfo.getTargetState() == TargetState.STEP) {
			// 目标步数
			long target = userInfo.getWeekTargetSteps();
			// A step target is an integer in eight hex digits, so 10000 becomes 00002710. The
			// other target kinds are floats in hex form.
			targetStr = ByteUtils.leftPad(Long.toHexString(target), 8);
		} else if (userInfo.getTargetState() == TargetState.CALORIES_KAL) {
			float weekTargetCalories = userInfo.getWeekTargetCalories();
			targetStr = ByteUtils.floatToHex(weekTargetCalories);
		} else if (userInfo.getTargetState() == TargetState.DISTANCE_M) {
			float meters = userInfo.getWeekTargetDistance();
			targetStr = ByteUtils.floatToHex(meters);
		} else if (userInfo.getTargetState() == TargetState.EXERCISE_AMOUNT) {
			float exerciseAmount = userInfo.getWeekTargetExerciseAmount();
			targetStr = ByteUtils.floatToHex(exerciseAmount);
		}
		// An empty string keeps the zeroed four-byte array. Otherwise hexToBytes must give at
		// least four bytes for the copy that follows.
		if (targetStr != null && targetStr.length() > 1) {
			targetByte = ByteUtils.hexToBytes(targetStr);
		}
		int copyLength = 4;
		System.arraycopy(targetByte, 0, content, cmdIndex, copyLength);
		cmdIndex += copyLength;
		return content;
	}


	
	/**
	 * 天气信息
	 * @param weather
	 * @return
	 */
	public static byte[] buildWeatherPacket(IndexedList weather) {
		// A null or empty container, or a null item list, returns null. With items, the layout is
		// command code, four-byte index, item count, then five bytes per forecast. Each forecast
		// is weather state, two temperatures and a two-byte AQI, so two forecasts take 6 + 10 = 16
		// bytes.
		byte[] content = null;

		if(CommonUtils.isEmpty(weather)||weather.getItems()==null)
		{
			return content;
		}

		int code=CommandType2.PUSH_WEATHER.getValue();
		byte[] restore=null;
		List weatherList=weather.getItems();
		if(weatherList.size()>0){
				restore=new byte[6+5*weatherList.size()];//数组，每个元素占5个字节

				int cmdIndex=0;
				restore[cmdIndex++]=(byte) code;
				byte[] indexBytes=ByteUtils.intToBytes(weather.getIndex());
				System.arraycopy(indexBytes, 0, restore, cmdIndex, indexBytes.length);

				cmdIndex+=indexBytes.length;
				restore[cmdIndex++]=(byte) weatherList.size();
				for(int index= 0;index<weatherList.size();index++){
		    		// Items are cast to WeatherFuture, so the list must hold only that type.
		    		WeatherFuture item=(WeatherFuture) weatherList.get(index);
		    		restore[cmdIndex++]=(byte) item.getWeatherState().getValue();
		    		restore[cmdIndex++]=(byte) item.getTemperature1();
		    		restore[cmdIndex++]=(byte) item.getTemperature2();
		    		
		    		byte[] valueBytes=ByteUtils.shortToBytes((short)item.getAqi());
		    		System.arraycopy(valueBytes, 0, restore, cmdIndex, valueBytes.length);
		            cmdIndex+=valueBytes.length;
		    	}
				
		}else{
				// An empty list still produces a one-byte packet holding just the command code.
				restore=new byte[]{(byte) code};
		}
		
		return restore;
	}
	
	
	
	/**
	 * Ten bytes: command code, sport state, one status byte and seven trailing zeros. State 1
	 * sends the GPS state, or Unavailable when it is null. Any other state sends 0x01 in that
	 * slot. A null info returns null.
	 */
	public static byte[] buildSportsModeNotifyPacket(SportsModeInfo sportsInfo,GpsState gpsState){
		byte[] cmd = null;
        if(sportsInfo==null){
        	return cmd;
        }
        cmd=new byte[10];
		int cmdIndex = 0;

		cmd[cmdIndex++] = (byte) CommandType2.SPORTS_MODE_NOTIFY.getValue();
		cmd[cmdIndex++] = (byte) sportsInfo.getState();
		if(sportsInfo.getState()==1){
			if(gpsState==null){
				cmd[cmdIndex++] = (byte) GpsState.Unavailable.getValue();
			}
			else{
				cmd[cmdIndex++] = (byte) gpsState.getValue();
			}

			// The array starts zeroed, and these loops write zeros without moving cmdIndex, so the
			// tail is zero in either branch.
			for(int i = 0;i<7;i++){
				cmd[cmdIndex+i]=0;
			}
		}else{
			cmd[cmdIndex++] = 0x01;
			for(int i = 0;i<7;i++){
				cmd[cmdIndex+i]=0;
			}
		}
		return cmd;
	}
	
	
	
	/**
	 * A6设备--初始化响应
	 */
	public static byte[] buildDeviceInitResponsePacket(DeviceInitResponse response) {
		// Builds the A6 init response as hex text: the command short, a presence bitmask, then
		// each present value in the fixed order A to F. The bits are A 0x01, B 0x02, C 0x04, D
		// 0x08, E 0x10 and F 0x20. A response with only A and D gives mask 09, then A's two hex
		// digits, then D's four bytes.
		short cmd = (short)CommandType2.DEVICE_A6_RESPONSE_INIT.getValue();
		String commandStr = ByteUtils.toHexString(ByteUtils.shortToBytes(cmd));
		StringBuffer payload = new StringBuffer();
		payload.append(commandStr);
		
		int flag = 0x00;
		if(response.hasValueA()) {
			flag |= 0x01 ;
		}
		if(response.hasValueB()) {
			flag |= 0x02;
		}
		if(response.hasValueC()) {
			flag |= 0x04;
		}
		if(response.hasValueD()) {
			flag |= 0x08;
		}
		if(response.hasValueE()) {
			flag |= 0x10;
		}
		if(response.hasValueF()) {
			flag |= 0x20;
		}
		// The mask comes before any value, so the receiver can tell which fields follow.
		payload.append(ByteUtils.leftPad( Integer.toHexString(flag&0xff), 2));
		
		if(response.hasValueA()) {
			// A, B, C and E are written as hex digits padded to two characters; D is written as
			// the hex of its four bytes.
			payload.append(ByteUtils.leftPad( Integer.toHexString(response.getValueA()), 2));
		}
		
		if(response.hasValueB()) {
			payload.append(ByteUtils.leftPad( Integer.toHexString(response.getValueB()), 2));
		}
		
		if(response.hasValueC()) {
			payload.append(ByteUtils.leftPad( Integer.toHexString(response.getValueC()), 2));
		}
		
		if(response.hasValueD()) {
			payload.append(ByteUtils.toHexString(ByteUtils.intToBytes(response.getValueD())));
		}
		
		if(response.hasValueE()) {
			payload.append(ByteUtils.leftPad( Integer.toHexString(response.getValueE() ), 2));
		}
		
		if(response.hasValueF()) {
			// Value F brings five companions: F as a two-byte short, then the low bytes of G, H,
			// I, J and K, seven bytes in all.
			byte[] bytef = new byte[7];
			int nPos = 0;
			
			byte[] valueFBytes = ByteUtils.shortToBytes((short) response.getValueF());
			System.arraycopy(valueFBytes, 0, bytef, nPos, valueFBytes.length);
			nPos += valueFBytes.length;
			bytef[nPos++] = (byte) (response.getValueG() & 0xff);
			bytef[nPos++] = (byte) (response.getValueH() & 0xff);
			bytef[nPos++] = (byte) (response.getValueI() & 0xff);
			bytef[nPos++] = (byte) (response.getValueJ() & 0xff);
			bytef[nPos++] = (byte) (response.getValueK() & 0xff);
			
			payload.append(ByteUtils.toHexString(bytef));
		}
		
		String result = payload.toString();
		return  ByteUtils.hexCharsToBytes(result.toCharArray());
	}
	
	
	/**
	 * 设置体重秤目标
	 * @param target 目标值
	 * @return
	 */
	public static byte[] buildWeightTargetPacket(WeightTarget target) {
		
		// Six bytes: two-byte command code, slot, the constant 1, then the target times 100 as a
		// short, so 65.5 is sent as 6550. The hundredfold target must fit in a short, and target
		// must be non-null.
		byte[] data = new byte[6];
		int code=CommandType2.PUSH_TARGET_TO_WEIGHT_FOR_A6.getValue();
		byte[] commandCode = ByteUtils.shortToBytes((short) code);
		byte slot = (byte) (target.getSlot() & 0xff);
		byte[] targuetBytes=ByteUtils.shortToBytes((short) (target.getTarget() * 100));

		int nPos = 0;
		System.arraycopy(commandCode, 0, data, nPos, commandCode.length);
		nPos+=commandCode.length;
		data[nPos++] = slot; // 序号
		data[nPos++] = (byte) 0x01;

		System.arraycopy(targuetBytes, 0, data, nPos, targuetBytes.length);
		nPos+=targuetBytes.length;
		return data;
	}
	
	
	/**
	 * 下发体重秤显示时间
	 */
	public static byte[] buildWeightTimePacket(WeightTime weightTime) {
		// A null argument is replaced with a fresh WeightTime, so the packet is never null. The
		// state byte flags which optional parts follow: 0x01 timestamp, 0x02 offset, 0x04 seven
		// extra bytes.
		byte[] content = null;
		if(weightTime==null)
			weightTime=new WeightTime();


		int code=CommandType2.PUSH_TIME_TO_WEIGHT_FOR_A6.getValue();
		byte[] commandCode = ByteUtils.shortToBytes((short) code);
		byte state = 0;
		byte[] timeBytes=null;
		// Length starts at 3 for the command code and state byte and grows by the size of each
		// part present. With timestamp and offset only, it is 3 + 4 + 1 = 8 when intToBytes
		// returns four bytes.
		int length=3;
		if(weightTime.hasTime()){
			state |= 0x01;
			timeBytes=ByteUtils.intToBytes(weightTime.getTimestamp());
			length+=timeBytes.length;
		}

		Byte timeOffset=null;
		if(weightTime.hasOffset()){
			state |= 0x02;
			timeOffset = (byte)(weightTime.getOffset() & 0xff);
			length+=1;
		}
		byte[] moduleBytes=null;
		if(weightTime.hasExtra()){
			// 下发体重秤显示时间扩展
			state |= 0x04;
			int nPos = 0;
			moduleBytes = new byte[7];
			byte[] extraBase = ByteUtils.shortToBytes((short)weightTime.getExtraBase());
			System.arraycopy(extraBase, 0, moduleBytes, nPos, extraBase.length);
			nPos+=extraBase.length;
			moduleBytes[nPos++] = (byte)(weightTime.getExtra1() & 0xff);
			moduleBytes[nPos++] = (byte)(weightTime.getExtra2() & 0xff);
			moduleBytes[nPos++]  = (byte)(weightTime.getExtra3()& 0xff);
			moduleBytes[nPos++]  = (byte)(weightTime.getExtra4()& 0xff);
			moduleBytes[nPos++]  = (byte)(weightTime.getExtra5()& 0xff);
			length+=moduleBytes.length;
		}

		// Parts are copied in flag order, timestamp, offset, extras, matching the bits set in the
		// state byte.
		int copyPos = 0;
		content=new byte[length];
		System.arraycopy(commandCode, 0, content, copyPos, commandCode.length);
		copyPos+=commandCode.length;
		content[copyPos++]=state;
		if(timeBytes!=null){
			System.arraycopy(timeBytes, 0, content, copyPos, timeBytes.length);
			copyPos+=timeBytes.length;
		}
		if(timeOffset!=null){
			content[copyPos++]=timeOffset;
		}
		if(moduleBytes!=null){
			System.arraycopy(moduleBytes, 0, content, copyPos, moduleBytes.length);
			copyPos+=moduleBytes.length;
		}
		return content;
	}
	
	/**
	 * 下发体重秤用户信息
	 */
	public static byte[] buildWeightUserInfoPacket(ProductUserInfo userInfo) {
		// Eleven bytes for the A6 scale user record: two-byte command code, age, gender and height
		// in centimetres. Then come weight times 100 as a short, metric flag, activity level and
		// stride times 100 as a short. A null argument is replaced with a default ProductUserInfo.
		if(userInfo==null)
			userInfo=new ProductUserInfo();
		
		int code=CommandType2.PUSH_USER_INFO_TO_WEIGHT_FOR_A6.getValue();
		byte[] data = new byte[11];
		int pos = 0;
		byte[] commandCode = ByteUtils.shortToBytes((short) code);
		System.arraycopy(commandCode, 0, data, pos, commandCode.length);

		pos+=commandCode.length;
		data[pos++] = (byte)(userInfo.getAge() & 0xff);
		data[pos++] = (byte)userInfo.getGender().getValue();
		int intHeight=userInfo.getHeightCm();
		// Height is sent as one byte, so values above 255 wrap.
		data[pos++] = (byte)intHeight;
		// A weight of 70.25 becomes 7025 in the two-byte field.
		byte[] weightBytes=ByteUtils.shortToBytes((short)(userInfo.getWeightKg() * 100));

		System.arraycopy(weightBytes, 0, data, pos, weightBytes.length);
		pos+=weightBytes.length;

		int state = (userInfo.isMetric() ? 1 : 0);//0—英制 1—公制
		data[pos++] = (byte)state;

		data[pos++] = (byte)userInfo.getActivityLevel();

		byte[] strideBytes=ByteUtils.shortToBytes((short)( userInfo.getStride() * 100));
		// A zero or negative stride is sent as FF FF instead of a scaled value.
		if(userInfo.getStride()<= 0)
		{
			strideBytes=new byte[]{(byte) 0xff,(byte) 0xff};
		}
		
		System.arraycopy(strideBytes, 0, data, pos, strideBytes.length);
		pos+=strideBytes.length;
		return data;
	}
	
	/**
	 * Nine bytes: command code, type, enabled flag, start hour and minute, end hour and minute,
	 * and a two-byte repeat interval. The times are "HH:mm" strings read by parseHour and
	 * parseMinute. A null reminder returns null.
	 */
	public static byte[] buildBehaviorReminderPacket(BehaviorReminder reminder) {
		byte[] content = null;
		if(reminder==null) {
			return content;
		}
		int code=CommandType2.PUSH_BEHAVIOR_REMINDER.getValue();
		content=new byte[9];
		int cmdIndex=0;
		content[cmdIndex++]=(byte) code;
		content[cmdIndex++]= (byte) reminder.getType();
		content[cmdIndex++]= (byte) (!reminder.isEnabled() ? 0x00 : 0x01);
		content[cmdIndex++]= (byte) parseHour(reminder.getStartTime());
		content[cmdIndex++]= (byte) parseMinute(reminder.getStartTime());
		content[cmdIndex++]= (byte) parseHour(reminder.getEndTime());
		content[cmdIndex++]= (byte) parseMinute(reminder.getEndTime());
		System.arraycopy(ByteUtils.shortToBytes(reminder.getRepeatInterval()), 0, content, cmdIndex, 2);
		return content;
	}
	
	
	/**
	 * Writes the command code, a zero byte, the config type, then the two values parsed from hex
	 * text as four bytes each. If parsing or writing throws, the result is the one-byte zero array
	 * created first, not null. A null configInfo returns null.
	 */
	public static byte[] buildDeviceConfigInfoPacket(DeviceConfigInfo configInfo) {
		byte[] result = null;
		if(configInfo!=null){
			result = new byte[1];
			try{
				int command = CommandType2.QUERY_DEVICE_CONFIG_INFO.getValue();
				int configInfoType = configInfo.getType().getValue();
				int firstVal = Integer.parseInt(configInfo.getFirstValue(), 16);
				int secValue = Integer.parseInt(configInfo.getSecondValue(), 16);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bos.write(command);
				bos.write(0x00);
				bos.write(configInfoType);
				bos.write(ByteUtils.intToBytes(firstVal));
				bos.write(ByteUtils.intToBytes(secValue));
				result = bos.toByteArray();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	
	/**
	 * Ten bytes: command code, the two-byte switch type code, and a seven-byte block whose last
	 * byte holds one bit for the switch. The bits are heartbeat 0x01, lift-wrist 0x02, manual
	 * exercise 0x04, low-battery vibration 0x08 and scroll display 0x10. A disabled switch, or any
	 * other type, leaves the block all zero. A null switch or type returns null.
	 */
	public static byte[] buildFunctionSwitchPacket(FunctionSwitch functionSwitch) {
		byte[] content=null;
		if(functionSwitch == null || functionSwitch.getType() == null) return content;
		int code=CommandType2.PUSH_FUNCTION_SWITCH.getValue();
		content=new byte[1+9];
		content[0]=(byte) code;
		int nStartIndex = 1;
		byte[] sourceBytes=ByteUtils.shortToBytes((short) functionSwitch.getType().code);
		int length=sourceBytes.length;
		System.arraycopy(sourceBytes, 0, content, nStartIndex, length);
		nStartIndex+=length;
		byte[] restore=new byte[7];
		if(functionSwitch.getType() == CommandType3.LIFT_WRIST_POWER_SWITCH){
			restore[6]|= functionSwitch.isEnabled() ? 0x02 : 0x00;
		}
		if(functionSwitch.getType() == CommandType3.MANUAL_EXERCISE_MODE){
			restore[6]|= functionSwitch.isEnabled() ? 0x04 : 0x00;
		}
		if(functionSwitch.getType() == CommandType3.LOW_BATTERY_VIBRATION_REMINDER){
			restore[6]|= functionSwitch.isEnabled() ? 0x08 : 0x00;
		}
		if(functionSwitch.getType() == CommandType3.HEARTBEAT){
			restore[6]|= functionSwitch.isEnabled() ? 0x01 : 0x00;
		}
		if(functionSwitch.getType() == CommandType3.SCROLL_DISPLAY){
			restore[6]|= functionSwitch.isEnabled() ? 0x10 : 0x00;
		}
		System.arraycopy(restore, 0, content, nStartIndex, restore.length);

		return content;
	}
	
	
	/**
	 * Delegates to the bean's own encode, returning null for a null bean.
	 */
	public static byte[] getPacketBytes(BaseBean bean){
		if(bean==null)
			return null;
		else
			return bean.encode();
	}
	
	
	
	/**
	 * HEADER_33 followed by the first four decoded bytes of the hex text, so "0A0B0C0D" gives 21
	 * 0A 0B 0C 0D. The text must decode to at least four bytes, and further bytes are dropped.
	 * Null or empty text returns null.
	 */
	public static byte[] buildHexCodePacket(String codeHex) {
		byte[] result = null;
		if(codeHex!=null&&codeHex.length()>0){
			result = new byte[5];
			result[0] = HEADER_33;
			byte[] temp = ByteUtils.hexToBytes(codeHex);
			result[1] = temp[0];
			result[2] = temp[1];
			result[3] = temp[2];
			result[4] = temp[3];
		}
		return result;
	}
	
	
	/**
	 * The two-byte command code, the device id decoded from hex, then the register state byte. The
	 * length follows the id, so a six-byte id gives nine bytes.
	 */
	public static byte[] buildRegisterDevicePacket(String deviceId,RegisterState state) {
		byte[] commandCode = ByteUtils.shortToBytes((short)CommandType2.DEVICE_REGISTE_DEVIEC_ID.getValue());
		byte[] deviceIdByte = ByteUtils.hexToBytes(deviceId);
		byte[] result = new byte[commandCode.length+deviceIdByte.length+1];

		int pos = 0;
		System.arraycopy(commandCode, 0, result, pos, commandCode.length);
		pos+=commandCode.length;

		System.arraycopy(deviceIdByte, 0, result, pos, deviceIdByte.length);
		pos+=deviceIdByte.length;

		result[pos]=(byte) state.getValue();
		
		return result;
	}
	
	
	/**
	 * A6设备认证
	 * 第二个参数长度大于2时追加数据id，否则追加当前时区
	 * @param mackAddr
	 * @return
	 */
	public static byte[] buildAuthPacket(String mackAddr,String tiemZoneStr){
		// Built as hex text: the MAC hex, the current timestamp bytes as hex, one more field, then
		// "02". Only the length of the second argument matters here. When it is null or at most
		// two characters, the field is the local UTC offset in whole hours as one hex byte.
		// Otherwise it is the decimal form of the device id, or "50" when that cannot be derived.
		String timezoneStr;
		if(tiemZoneStr==null || tiemZoneStr.length() <= 2){
			// Integer division by one hour in milliseconds truncates, so an offset of +5:30
			// becomes 5.
			String utcHex = Integer.toHexString(CommonUtils.getTimeZoneOffset() /(1000 * 60 * 60));
			// Negative offsets become two's complement: -5 gives "fffffffb", which formats as
			// "FFFFFFFB" and is cut to "FB". +8 gives "08".
			timezoneStr = String.format("%02X", Long.parseLong((utcHex), 16));
			if (timezoneStr != null && timezoneStr.length() > 2)
				timezoneStr = timezoneStr.substring(timezoneStr.length() - 2, timezoneStr.length());
		}else{
			timezoneStr = convertHexIdToDecimal(CommonUtils.getDeviceId());
			if(timezoneStr == null || timezoneStr.length()==0)
				timezoneStr = "50";
		}
		String macAddrStr = mackAddr;
		String timeHexStr = ByteUtils.toHexString(ProtocolUtils.getTimestampBytes());
		StringBuffer payload = new StringBuffer();
		payload.append(macAddrStr);
		payload.append(timeHexStr);
		payload.append(timezoneStr);

		payload.append("02");

		String result = payload.toString();

		return ByteUtils.hexCharsToBytes(result.toCharArray());
	}
	
	/**
	 * Command code, then a crypt flag that is 0 when encryption is supported and 1 otherwise, then
	 * the characters of currentTimeHex as text bytes, not decoded hex. So "5F3A" adds four bytes.
	 */
	public static byte[] buildPedometerPairingPacket(String currentTimeHex,boolean isSupportCrypt){
		byte[] cmd = currentTimeHex.getBytes();
		int cmdCode=CommandType2.PEDOMETER_PAIRING_RANDOM.getValue();
		int index = 0;
		byte[] content = new byte[cmd.length + 2];
		content[index++] = (byte) cmdCode;
		content[index++] = (byte) (isSupportCrypt ? 0x00 : 0x01);//0 -- 加密 1 -- 不加密
		System.arraycopy(cmd, 0, content, 2, cmd.length);
        return content;
	}
	
	/**
	 * Encodes the input with the key through ByteUtils. Returns 0x20 followed by the first four
	 * bytes of the result, or null when encoding yields null. A non-null result must be at least
	 * four bytes long.
	 */
	public static byte[] buildSignedPacket(String inputString,byte[] bKey){
		byte[] baTmp = ByteUtils.encodeWithKey(inputString, bKey);  
		if(baTmp==null){
			return null;
		}else{
			byte[] baReturn = new byte[5];
			int iHead = 0;
			baReturn[iHead++] = 0x20;
			baReturn[iHead++] = baTmp[0];    
			baReturn[iHead++] = baTmp[1];    
			baReturn[iHead++] = baTmp[2];    
			baReturn[iHead++] = baTmp[3];   
			return baReturn;  
		}
	}
	
	/**
	 * 自定义页面
	 * */
	public static byte[] buildCustomPagePacket(List<CustomPageItem> items){
		// Command code, item count and one value byte per page item, so three items give five
		// bytes and an empty list gives two. A null list returns null.
		byte[] content=null;
		if(items==null){
			return content;
		}
		int code=CommandType2.PUSH_PAGE_CUSTOM.getValue();

		int listSize= items.size();
		content=new byte[2+listSize];
    	content[0]=(byte) code;
    	content[1]=(byte) (listSize);

		byte[] restore=new byte[listSize];
		for(int i=0;i<restore.length;i++){
			restore[i]=(byte)items.get(i).getValue();
		}

		System.arraycopy(restore, 0, content, 2, listSize);
		return content;
	}
	
	/**
	 * GPS定位请求
	 * */
	public static byte[] buildGpsStatePacket(boolean active){
		
			// Ten bytes: command code, FLAG_ON, 1 when active else 0, and seven zeros.
			int code=CommandType2.PUSH_GPS_STATE.getValue();
			byte[] content=new byte[10];
			int cmdIndex=0;
			content[cmdIndex++]=(byte) code;
			content[cmdIndex++]=FLAG_ON;
			content[cmdIndex++]=(byte) (!active?0x00:0x01);
		return content;
	}

	/**
	 * Built as hex text: the command code's hex digits, crypt mode "00" or "01", timestamp,
	 * decimal device id or "50", "02", then the weight and height floats in hex. Weight is first
	 * clamped to 5–300 and height to 0.5–3, the same limits the pedometer user builders apply.
	 */
	public static byte[] buildPairingConfirmPacket(boolean isSupportCrypt,float weight,float height){
		int code=CommandType2.PEDOMETER_PAIRING_CONFIRM.getValue();
		String hexStr = Integer.toHexString(code);
		
		String encodeModel = isSupportCrypt ? "00" : "01";
		
		String decimalIdStr = convertHexIdToDecimal(CommonUtils.getDeviceId());
		if(decimalIdStr == null || decimalIdStr.length()==0)
			decimalIdStr = "50";
		String timeHexStr = ByteUtils.toHexString(ProtocolUtils.getTimestampBytes());//设备时间
		if(weight > 300){
			weight = 300f;
		}
		if(weight < 5f){
			weight = 5f;
		}
        String encodeWeightValue = ByteUtils.floatToHex(weight);
		if(height > 3f){
			height = 3f;
		}
		if(height < 0.5){
			height = 0.5f;
		}
        String encodeHeightValue = ByteUtils.floatToHex(height);
		
		StringBuilder payload = new StringBuilder();
		payload.append(hexStr);
		payload.append(encodeModel);
		payload.append(timeHexStr);
		payload.append(decimalIdStr);
		payload.append("02");
		payload.append(encodeWeightValue);
		payload.append(encodeHeightValue);
		return ByteUtils.hexCharsToBytes(payload.toString().toCharArray());
	}
	
	/**
	 * mombo_plus 鼓励信息
	 * @param enable
	 * @param disatance
	 * @return
	 */
	public static byte[] buildEncourageInfoPacket(boolean enable,int disatance){
		// When disabled, sends two bytes: command code and 0. When enabled, sends six: command
		// code, 1, and the distance as a big-endian int, so 1000 becomes 00 00 03 E8.
		int code=CommandType2.PUSH_MOMBO_PLUS_ENCOURAGE_INFO.getValue();
		byte[] content = null;
		if(!enable){//关闭
			content=new byte[2];
			int index=0;
			content[index++]=(byte) code;
			content[index++]= (byte) 0x00;
		}else{
			content=new byte[6];
			int index=0;
			content[index++]=(byte) code;
			content[index++]=(byte) 1;
			ByteBuffer buffer=ByteBuffer.allocate(4);
			buffer.order(ByteOrder.BIG_ENDIAN);
			buffer.asIntBuffer().put(disatance);
			byte[] disatanceBytes=buffer.array();
			for(int de=0;de<disatanceBytes.length;de++){
				content[index++]=disatanceBytes[de];
			}
		}
		return content;
	}
	
	/**
	 * 来电提醒 Mombo_plus
	 * @param enable
	 * @param model
	 * @return
	 */
	public static byte[] buildCallRemindPacket(boolean enable, CallingRemind model) {
		// A null model returns null. Enabled gives eight bytes: command code, message type, 1,
		// ring count, vibration mode, duration capped at 60, interval and repeat. The vibration
		// mode falls back to continuous when null. Disabled gives three bytes: command code, 1, 0.
		byte[] data = null;
		if(model==null)
		   return data;
		int code = CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getValue();
		if(enable){
			data = new byte[8];
			data[0] = (byte)code;
			data[1] = (byte)(model.getType()) ;
			// A type of 1 is sent as it is. Any other value is read as a NotificationType, mapped
			// through mapNotificationType, and the MessageType value replaces it.
			if(model.getType()!=1){
				NotificationType notifyType=NotificationType.fromValue(model.getType());
				MessageType msgType=mapNotificationType(notifyType);
				data[1] = (byte) msgType.getValue();
			}
			data[2] = (byte)0x01;
			data[3] = (byte)(model.getRingCount());
			
			VibrationMode mode = model.getVibrationMode();
			if(mode == null) mode = VibrationMode.CONTINUOUS_VIBRATION;
			data[4] = (byte)(mode.getValue());
			
			byte duration = (byte)(model.getVibrateDuration() > 60 ? 60 : model.getVibrateDuration());
			
			data[5] = duration;
			
			data[6] = (byte)model.getVibrateInterval();
			
			data[7] = (byte)model.getVibrateRepeat();
		}
		else{
			data = new byte[3];
			data[0] = (byte)code;
			data[1] = (byte)(0x01) ;
			data[2] = (byte)(0x00);
		}
		return data;
	}
	
	/**
	 * 来电提醒 Mombo_plus 简单类型
	 * @param enable
	 * @param messageType
	 * @return
	 */
	public static byte[] buildCallRemindSimplePacket(boolean enable, MessageType messageType) {
		// Same layout as buildCallRemindPacket, but with fixed settings: 3 rings, the second
		// intermittent vibration mode, duration 9, interval 8 and repeat 6. Its disabled form
		// carries the message type in the second byte. messageType must be non-null in both forms.
		byte RING_COUNT = 3;
		byte VIBRATION_MODE = (byte)VibrationMode.INTERMITTENT_VIBRATION2.getValue();
		byte INTERVAL = 8;
		byte REPEAT = 6;
		byte DURATION = 9;
		
		byte[] data = null;
		int code = CommandType2.PUSH_CALLS_TO_REMIND_TO_PEDOMETER.getValue();
		if(enable){
			data = new byte[8];
			int index = 0;
			data[index++] = (byte)code;
			data[index++] = (byte)(messageType.getValue()) ;
			data[index++] = (byte)(enable ? 0x01 : 0x00);
		    data[index++] = RING_COUNT;
		    data[index++] = VIBRATION_MODE;
		    data[index++] = DURATION;
		    data[index++] = INTERVAL;
		    data[index++] = REPEAT;
		}
		else{
			data = new byte[3];
			int index = 0;
			data[index++] = (byte)code;
			data[index++] = (byte)(messageType.getValue()) ;
			data[index++] = (byte)(enable ? 0x01 : 0x00);
		}
		return data;
	}
	
	/**
	 * Six bytes: command code, enable flag, start hour and minute, end hour and minute. A null
	 * model returns null.
	 */
	public static byte[] buildAtNightPacket(boolean enable, AtNightSetting model) {
		byte[] data = null;
		if(model==null){
			return data;
		}
		data = new byte[6];
		int index = 0;
		data[index++] = (byte)CommandType2.PUSH_ATNIGHT.getValue();
		data[index++] = (byte) (enable ? 1 : 0);
		data[index++] = (byte) model.getStartHour();
		data[index++] = (byte) model.getStartMinute();
		data[index++] = (byte) model.getEndHour();
		data[index++] = (byte) model.getEndMinute();
		return data;
	}
	
	/**
	 * Six bytes. Enabled selects continuous detection (1) and leaves the four time bytes at zero.
	 * Disabled selects period detection (0) and fills the start and end hour and minute from
	 * "HH:mm" strings.
	 */
	public static byte[] buildHeartRateDetectionPacket(boolean enable,String startTime,String endTime){
		int code = CommandType2.PUSH_HEART_RATE_DETECTION_PEDOMETER.getValue();
		byte[] cmdArr = new byte[6];
		cmdArr[0]= (byte)code;
		if (enable) {
			cmdArr[1] = (byte) 1;// 1 - 持续检测 0 - 按照时间段检测
		} else {
			cmdArr[1] = (byte) 0;// 1 - 持续检测 0 - 按照时间段检测
			cmdArr[2] = (byte) parseHour(startTime);//小时 HH
			cmdArr[3] = (byte) parseMinute(startTime);// 分钟 mm
			cmdArr[4] = (byte) parseHour(endTime);//小时 HH
			cmdArr[5] = (byte) parseMinute(endTime);// 分钟 mm
		}
		return cmdArr;
	}

	//A6设备认证
	public static byte[] buildDeviceAuthPacket(boolean isOn,String macStr,int padding){
		// Hex text: the command short, "01" when on else "02", the MAC hex, padding as two decimal
		// characters, then "02". The text is decoded with hexToBytes, while the other hex-text
		// builders here use hexCharsToBytes.
		short cmd = (short)CommandType2.DEVICE_A6_AUTH.getValue();
		String commandStr = ByteUtils.toHexString(ByteUtils.shortToBytes(cmd));
		StringBuffer payload = new StringBuffer();
		payload.append(commandStr);
		payload.append((isOn ? "01" : "02"));
		payload.append(macStr);
		payload.append(ByteUtils.leftPad(padding+"", 2));
		payload.append("02");

		String result = payload.toString();
		
		return ByteUtils.hexToBytes(result);
	}
	
	/**
	 * Disabled gives three bytes: command code, 1, 0. Enabled with a non-empty list gives a 4-byte
	 * header (command, 1, 1, list size) plus nine bytes per alarm. Each alarm is index, enabled,
	 * hour, minute, weekday mask, vibration mode, duration capped at 60, start intensity and end
	 * intensity. Enabled with a null or empty list returns null.
	 */
	public static byte[] buildAlarmClockPacket(boolean enable, List<AlarmItem> modelList) {
		byte[] data = null;
		if(!enable){
			data = new byte[3];
    		int cmdIndex = 0;
    		data[cmdIndex++] = (byte)CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER.getValue();
    		data[cmdIndex++] = 0x01;
    		data[cmdIndex++] = 0x00;// 0 -- 关闭 1 -- 打开
		}
		else if(modelList!=null&&modelList.size()>0){
			int itemLength = 9;
    		
    		int length = 4+itemLength*modelList.size();
    		data = new byte[length];
    		int cmdIndex = 0;
    		data[cmdIndex++] = (byte)CommandType2.PUSH_ALARM_CLOCK_TO_PEDOMETER.getValue();
    		data[cmdIndex++] = 0x01;
    		data[cmdIndex++] = 0x01;// 0 -- 关闭 1 -- 打开
    		// 闹钟的数量
    		data[cmdIndex++] = (byte)modelList.size();
    		// 闹钟的数量最大值为6
    		final int MAX_ALARM_COUNT = 6;
    		// At most six alarms are written. The array is sized from the full list, so entries
    		// past six only add zero bytes.
    		int count = modelList.size() < MAX_ALARM_COUNT ? modelList.size() :  MAX_ALARM_COUNT;
    		// 每个闹钟依次写入，写入位置为 cmdIndex + i
    		for(int i = 0;i<count;i++){
    			// 闹钟的编号
    			data[cmdIndex + i] = (byte)i;
    			// Each field moves cmdIndex on once, except the last, and the + i offset supplies
    			// that missing step. Alarm i therefore starts at 4 + 9i: alarm 1 at 13, alarm 2 at
    			// 22.
    			cmdIndex++;
    			AlarmItem alarm = modelList.get(i);
    			if(alarm == null)
    				continue;
    			// 闹钟打开标识 0 -- 关闭 1 -- 打开
    			data[cmdIndex + i] = 0;
    			if(alarm.isEnabled()){
    				data[cmdIndex + i] = 1;
    			}
    			cmdIndex++;
    			// 小时 HH
    			data[cmdIndex + i] = (byte)parseHour(alarm.getTime());
    			cmdIndex++;
    			// 分钟 mm
    			data[cmdIndex + i] = (byte)parseMinute(alarm.getTime());
    			cmdIndex++;
    			// 闹钟周期
    			data[cmdIndex + i] = toWeekMask(alarm.getRepeatDays());
    			cmdIndex++;
    			VibrationMode mode = alarm.getVibrationMode();
    			if(mode == null) mode = VibrationMode.CONTINUOUS_VIBRATION;
    			data[cmdIndex + i] = (byte)(mode.getValue());
    			cmdIndex++;
    			data[cmdIndex + i] = (byte)(alarm.getVibrationDuration() > 60 ? 60 : alarm.getVibrationDuration());
    			cmdIndex++;
    			data[cmdIndex + i] = (byte)alarm.getStartIntensity();
    			cmdIndex++;
    			data[cmdIndex + i] = (byte)(alarm.getEndIntensity());
    		}
		}
		return data;
	}
	
	/**
	 * Answers a phone-permission command from the device with a seven-byte reply: 01 05 C0,
	 * operation type, result, 00, checksum. A null command, or one shorter than seven bytes, gets
	 * operation and result 0.
	 */
	public static byte[] handlePhoneCommand(byte[] cmd,Context context){
		BleLogger.log(null,"receivePhoneCommand-command:"+ByteUtils.toHexDump(cmd),1);
		
		byte[] response=new byte[7];
		response[0]=1;
		response[1]=5;
		response[2]=(byte) 0xC0;
		if(cmd==null||cmd.length<7){
			response[3]=0x00;
			response[4]=0x00;
		}else{
			int commandCode=0;
			
			commandCode=cmd[1]&0xFF;//命令code
			
			int eachByteSum=0;//命令byte和
			eachByteSum+=cmd[5]&0xFF00;
			eachByteSum+=(cmd[6]&0xFF);
			
			int commandByteSum=0;
			commandByteSum+=(cmd[2]&0xFF);
			commandByteSum+=(cmd[3]&0xFF);
			commandByteSum+=(cmd[4]&0xFF);
			
			BleLogger.log(null,"receivePhoneCommand-commandSum:"+eachByteSum+"-sum:"+commandByteSum, 1);
			
			response[3]=cmd[3];//操作类型位
			// Bytes 2 to 4 of the command are summed and compared with the value built from bytes
			// 5 and 6. A mismatch, or any operation other than 0x01, returns result 0.
			if(eachByteSum==commandByteSum){
				if(cmd[3]==0x01){
					// Sub-code 0x01 asks whether phone permission is granted and reports 1 or 0.
					// Any other sub-code starts a permission request and reports 1 at once.
					if(cmd[4]==0x01){
						boolean isAllow=PermissionUtils.hasPhonePermission(context);
						if(isAllow){
							response[4]= (byte) 0x01;
						}else{
							response[4]=0x00;
						}
					}else{//请求手机权限
						PermissionUtils.requestPhonePermission(context);
						response[4]= (byte) 0x01;//表示收到获取权限请求之后，立即返回有权限
					}
				}else{
					response[4]=0x00;
				}
			}else{
				response[4]=0x00;
			}
		}
		response[5]=0x00;
		int responseSum=0;
		responseSum+=response[2]&0xFF;
		responseSum+=response[3]&0xFF;
		responseSum+=response[4]&0xFF;
		// The checksum is the low byte of the sum of reply bytes 2 to 4: C0 + 01 + 01 gives C2.
		response[6]=(byte) responseSum;
		BleLogger.log(null,"receivePhoneCommand-respon:"+ByteUtils.toHexDump(response),1);

		return response;
	}
	
	/**
	 * Two bytes: 0x56, then a zero.
	 */
	public static byte[] buildVersionQueryPacket() {
		byte[] content = new byte[2];
		content[0]=(byte) 0x56;
		return content;
	}


	/**
	 * HEADER_83 followed by the low byte of index.
	 */
	public static byte[] buildIndexPacket(int index) {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER_83;
		cmd[1] = (byte) index;
		return cmd;
	}
	
	/**
	 * 清除指定用户的体重秤数据 
	 * @param slot 用户槽位
	 * @param weightValue
	 * @return
	 */
	public static byte[] buildClearWeightDataPacket(int slot, int weightValue) {
		// Seven bytes: two-byte command code, the low byte of slot, and the weight value as four
		// bytes.
		byte[] data = new byte[7];
		int code = CommandType2.PUSH_CLEAR_DATA_TO_WEIGHT_FOR_A6.getValue();
		byte[] commandCode = ByteUtils.shortToBytes((short)code);

		byte[] targuetBytes=ByteUtils.intToBytes(weightValue);

		int nPos = 0;
		System.arraycopy(commandCode, 0, data, nPos, commandCode.length);
		nPos+=commandCode.length;
		data[nPos++] = (byte) slot; // 序号

		System.arraycopy(targuetBytes, 0, data, nPos, targuetBytes.length);
		nPos+=targuetBytes.length;
		return data;

	}
	
	
	/**
	 * Twenty-eight bytes of pedometer device info: command code, four timestamp bytes, weight and
	 * height floats, and target type and target, encoded as in buildUserInfoPedometerPacket. After
	 * these come three zero bytes, the clear-data flag, a zero, the heart-rate detection flag, and
	 * the start and end of the disabled-detection window. A null userInfo returns null.
	 */
	public static byte[] buildPedometerDeviceInfoPacket(PedometerUserInfo userInfo) {
		byte[] content = null;
		if(userInfo==null)
			return content;
		
		int code=CommandType2.PEDOMETER_DEVIE_INFO.getValue();
		byte[] beforeBytes=null; 
		beforeBytes = new byte[28];

		int cmdIndex=0;
		beforeBytes[cmdIndex++]=(byte) code;
		// Only the first four timestamp bytes are copied.
		byte[] timeBytes=ProtocolUtils.getTimestampBytes();
		int timeLength=4;
		System.arraycopy(timeBytes, 0, beforeBytes, cmdIndex, timeLength);
		cmdIndex+=timeLength;

		if(userInfo.getWeight()>0){
			// 体重
			float weight=userInfo.getWeight();
			if(weight>300)
				weight=300f;
			if(weight<5f)
				weight=5f;
			String hexStr= ByteUtils.floatToHex(weight);

			byte[] weightBytes=ByteUtils.hexToBytes(hexStr);
			int copyLength=4;

			System.arraycopy(weightBytes, 0, beforeBytes, cmdIndex, copyLength);
			cmdIndex+=copyLength;
		}
		else{
			beforeBytes[cmdIndex++]=(byte) 0xff;
			beforeBytes[cmdIndex++]=0x00;
			beforeBytes[cmdIndex++]=0x02;
			beforeBytes[cmdIndex++]=0x58;
		}

		if(userInfo.getHeight()>0){
			// 身高
			float height=userInfo.getHeight();
			if(height>3f)
				height=3f;
			if(height<0.5)
				height=0.5f;

			String hexStr= ByteUtils.floatToHex(height);

			byte[] heightBytes=ByteUtils.hexToBytes(hexStr);
			int copyLength=4;

			System.arraycopy(heightBytes, 0, beforeBytes, cmdIndex, copyLength);
			cmdIndex+=copyLength;
		}
		else{
			beforeBytes[cmdIndex++]=(byte) 0xfe;
			beforeBytes[cmdIndex++]=0x00;
			beforeBytes[cmdIndex++]=0x00;
			beforeBytes[cmdIndex++]=(byte) 0xaf;
		}

		// 目标数据类型
		beforeBytes[cmdIndex++]=(byte) (userInfo.getTargetState() == null ? 0 : userInfo.getTargetState().getValue());

		byte[] targetByte=new byte[4];
		String targetStr="";
		if(userInfo.getTargetState()==TargetState.STEP){
			// 目标步数
			long target=userInfo.getWeekTargetSteps();
			targetStr= ByteUtils.leftPad(Long.toHexString(target), 8);
		}
		else if(userInfo.getTargetState()==TargetState.CALORIES_KAL){
			float weekTargetCalories = userInfo.getWeekTargetCalories();
			targetStr=ByteUtils.floatToHex(weekTargetCalories);
		}
		else if(userInfo.getTargetState()==TargetState.DISTANCE_M){
			float meters = userInfo.getWeekTargetDistance();
			targetStr=ByteUtils.floatToHex(meters);
		}
		else if(userInfo.getTargetState()==TargetState.EXERCISE_AMOUNT){
			float exerciseAmount = userInfo.getWeekTargetExerciseAmount();
			targetStr=ByteUtils.floatToHex(exerciseAmount);
		}
		if(targetStr!=null&&targetStr.length()>1){
			targetByte=ByteUtils.hexToBytes(targetStr);
		}
		int copyLength=4;

		System.arraycopy(targetByte, 0, beforeBytes, cmdIndex, copyLength);
		cmdIndex+=copyLength;
		// Three zero bytes fill offsets 18 to 20.
		beforeBytes[cmdIndex++]=0x00;

		beforeBytes[cmdIndex++]=0x00;
		beforeBytes[cmdIndex++]=0x00;

		// 是否清除数据
		beforeBytes[cmdIndex++]=0x00;
		// The flag is written as 0 and then overwritten in place, so it keeps its fixed offset of
		// 21.
		if(userInfo.isClearData()){
			beforeBytes[cmdIndex-1]=0x01;
		}
		beforeBytes[cmdIndex++]=0x00;
		// 心率检测
		beforeBytes[cmdIndex++]=0x00;
		// Detection defaults to 1 at offset 23 and is cleared when disabled. The window times then
		// fill offsets 24 to 27.
		beforeBytes[cmdIndex-1]=0x01;
		if(!userInfo.isHeartRateDetectEnabled()){
			beforeBytes[cmdIndex-1]=0x00;
		}
		beforeBytes[cmdIndex++]=(byte) parseHour(userInfo.getDisableDetectStartTime());
		beforeBytes[cmdIndex++]=(byte) parseMinute(userInfo.getDisableDetectStartTime());
		beforeBytes[cmdIndex++]=(byte) parseHour(userInfo.getDisableDetectEndTime());
		beforeBytes[cmdIndex++]=(byte) parseMinute(userInfo.getDisableDetectEndTime());

		return beforeBytes;
	}
	
	/**
	 * Always yields the single byte 0x03.
	 */
	public static byte[] buildModePacket(String mode){
		StringBuffer payload=new StringBuffer();
		payload.append("03");
		return ByteUtils.hexCharsToBytes(payload.toString().toCharArray());
	}
	
	
	 /**
	  * Joins nullTag and then uiCode as hex text and decodes the result, so "02" and "0A" give 02
	  * 0A.
	  */
	 public static byte[] buildHexConcatPacket(String uiCode,String nullTag) {
		StringBuffer payload=new StringBuffer();
		payload.append(nullTag);
		payload.append(uiCode);
		return ByteUtils.hexCharsToBytes(payload.toString().toCharArray());
	}
	
	
	
	 /**
	  * Command code, item count, one type/enabled byte pair per item, and a final zero control
	  * byte, so two items give 1 + 1 + 4 + 1 = 7 bytes. When CommonUtils.isEmpty reports the list
	  * empty, the result is null.
	  */
	 public static byte[] buildAutoRecognitionPacket(List<AutoRecognitionItem> items) {
		byte [] content = null;
		if(CommonUtils.isEmpty((Object) items)) return content;
		int command = CommandType2.PUSH_AUTO_RECOGNITION.getValue();
		byte[] data = new byte[items.size() * 2];
		for (int i = 0; i < items.size(); i++) {
			AutoRecognitionItem item = items.get(i);
			data[i * 2] = (byte)item.getType().getValue();
			data[i * 2 + 1] = item.isEnabled() == true ? (byte)1 : (byte)0;
		}
		
		int nStartIndex = 0;
		content = new byte[1 + 1 + data.length + 1];
		content[nStartIndex++] = (byte)command;
		// 自动识别功能项的数量
		content[nStartIndex++] = (byte)items.size();
		System.arraycopy(data, 0, content, nStartIndex, data.length);
		nStartIndex += data.length;
		// 控制字节
		content[nStartIndex++] = 0;
		
		return content;
	}

	 /**
	  * Parses the part before the last colon as a decimal int: "08:30" gives 8. Null or colon-free
	  * text gives 0, and non-numeric text throws NumberFormatException.
	  */
	 public static int parseHour(String time){
		 int result = 0;
		 if(time!=null&&time.lastIndexOf(":")!=-1){
			 result=Integer.parseInt(time.substring(0, time.lastIndexOf(":")));
		 }
		return result;
	 }

	 /**
	  * Minutes from start to end on the same day: "08:00" to "09:30" gives 90. An end before the
	  * start gives a negative number, and a missing colon in either gives 0.
	  */
	 public static int calcMinutesBetween(String startTime, String endTime) {
		int nStartMin = 0;
		if(startTime != null && startTime.lastIndexOf(":") != -1 && endTime != null && endTime.lastIndexOf(":") != -1) { 
			nStartMin = parseHour(startTime) * 60 + parseMinute(startTime);
			int nEndMin = parseHour(endTime) * 60 + parseMinute(endTime);
			nStartMin = nEndMin - nStartMin;
		}
		return nStartMin;
	 }

	 /**
	  * Five bytes: 0x02 followed by the first four timestamp bytes.
	  */
	 public static byte[] buildDeviceIdPacket() {
		byte[] curTimeBytes = ProtocolUtils.getTimestampBytes();
		byte[] byDeviceId = new byte[5];
		int nPos = 0;
		byDeviceId[nPos++] = 0x02;
		System.arraycopy(curTimeBytes, 0, byDeviceId, nPos, 4);
		nPos+=4;
		 
		 return byDeviceId;
	 }


	/**
	 * Same framing as the alarm builder. Disabled gives command code, 1, 0. Enabled with a
	 * non-empty list gives a 4-byte header and twelve bytes per reminder: index, enabled, start
	 * hour and minute, end hour and minute, duration, weekday mask, vibration mode, vibration
	 * duration capped at 60, start intensity and end intensity. Enabled with a null or empty list
	 * returns null.
	 */
	public static byte[] buildSedentaryPacket(boolean enable, List<SedentaryItem> modelList) {
	    byte[] content = null;
		if(!enable){
			content = new byte[]{(byte)CommandType2.PUSH_SEDENTARY_TO_PEDOMETER.getValue(), 0x01, 0x00};// 0 -- 关闭 1 -- 打开
		}
		else if(modelList!=null&&modelList.size()>0){
			int itemLength = 12;
    		int length = 4 + itemLength*modelList.size();
    		content = new byte[length];	
    		int cmdIndex = 0;
    		content[cmdIndex++] = (byte)CommandType2.PUSH_SEDENTARY_TO_PEDOMETER.getValue();
    		content[cmdIndex++] = 0x01;
    		content[cmdIndex++] = 0x01;// 0 -- 关闭 1 -- 打开
    		// 久坐提醒的数量
    		content[cmdIndex++] = (byte)modelList.size();
    		// 久坐提醒的数量最大值为3
    		final int MAX_ALARM_COUNT = 3;
    		// At most three reminders are written; further list entries only enlarge the
    		// zero-filled array.
    		int count = modelList.size() < MAX_ALARM_COUNT ? modelList.size() :  MAX_ALARM_COUNT;
    		// 每个久坐提醒依次写入，写入位置为 cmdIndex + i
    		for(int i = 0;i<count;i++){
    			// 用索引
    			content[cmdIndex + i] = (byte)i;
    			// As in the alarm loop, eleven increments plus the + i offset place reminder i at
    			// 4 + 12i.
    			cmdIndex++;
    			SedentaryItem alarm = modelList.get(i);
    			if(alarm == null)
    				continue;
    			// 0 -- 关闭 1 -- 打开
    			content[cmdIndex + i] = 0;
    			if(alarm.isEnabled()){
    				content[cmdIndex + i] = 1;
    			}
    			String startTime = alarm.getStartTime();
    			String endTime = alarm.getEndTime();
    			cmdIndex++;
    			// 小时 HH
    			content[cmdIndex + i] = (byte)parseHour(startTime);
    			cmdIndex++;
    			// 分钟 mm
    			content[cmdIndex + i] = (byte)parseMinute(startTime);
    			cmdIndex++;
    			// 小时 HH
    			content[cmdIndex + i] = (byte)parseHour(endTime);
    			cmdIndex++;
    			// 分钟 mm
    			content[cmdIndex + i] = (byte)parseMinute(endTime);
    			cmdIndex++;
    			// The duration is the span from start to end, floored at 0 and capped by the
    			// item's maximum. 08:00–09:30 gives 90, and a maximum of 60 turns that into 60.
    			int duration = calcMinutesBetween(startTime,endTime);
    			if(duration < 0)duration = 0;
    			else if(alarm.getMaxDuration() < duration) duration = alarm.getMaxDuration();
    			// 持续时间
    			content[cmdIndex + i] = (byte)(duration);
    			cmdIndex++;
    			// 周期
    			content[cmdIndex + i] = toWeekMask(alarm.getRepeatDays());
    			cmdIndex++;
    			// The vibration mode must be non-null here; unlike the alarm builder, there is no
    			// default.
    			content[cmdIndex + i] = (byte)alarm.getVibrationMode().getValue();
    			cmdIndex++;
    			content[cmdIndex + i] = (byte)(alarm.getVibrationDuration() > 60 ? 60 : alarm.getVibrationDuration());
    			cmdIndex++;
    			content[cmdIndex + i] = (byte)alarm.getStartIntensity();
    			cmdIndex++;
    			content[cmdIndex + i] = (byte)alarm.getEndIntensity();
    		}
		}
		return content;
	}

	/**
	 * Zone bounds from a maximum of 220 minus age: 60%, 70%, 70%, 85%, 85% and 100%, with integer
	 * division. Age 40 gives 180 and the bounds 108, 126, 126, 153, 153 and 180.
	 */
	public static int[] calcHeartRateZones(int age)
	{
		int[] rates = new int[6];
		rates[0] = (220 - age) * 60 / 100;
		rates[1] = (220 - age) * 70 / 100;
		rates[2] = (220 - age) * 70 / 100;
		rates[3] = (220 - age) * 85 / 100;
		rates[4] = (220 - age) * 85 / 100;
		rates[5] = (220 - age);
		return rates;
	}

	/**
	 * ORs one bit per day, Monday 0x01 up to Sunday 0x40, so Monday and Friday give 0x11. A
	 * repeated day sets its bit only once, and a null or empty list gives 0.
	 */
	public static byte toWeekMask(List<Weekday> weekdays){
		if(weekdays!=null&&weekdays.size()>0){
			byte weekDay=0;

			for(Weekday week:weekdays){
				switch(week){
				case MONDAY:
					weekDay =(byte) (weekDay | 0x01);
					break;
				case TUESDAY:
					weekDay =(byte) (weekDay | 0x02);
					break;
				case WEDNESDAY:
					weekDay =(byte) (weekDay | 0x04);
					break;
				case THURSDAY:
					weekDay =(byte) (weekDay | 0x08);
					break;
				case FRIDAY:
					weekDay =(byte) (weekDay | 0x10);
					break;
				case SATURDAY:
					weekDay =(byte) (weekDay | 0x20);
					break;
				case SUNDAY:
					weekDay =(byte) (weekDay | 0x40);
					break;
				default:
					break;
				}
			}
		return weekDay;
		}
		else{
			return 0;
		}
	}



	/**
	 * Parses the text after the last colon: "08:30" gives 30. Null or colon-free text gives 0, and
	 * a non-numeric tail throws NumberFormatException.
	 */
	public static int parseMinute(String time){
		int result=0;
		if(time!=null&&time.lastIndexOf(":")!=-1){
			result=Integer.parseInt(time.substring(time.lastIndexOf(":")+1,time.length()));
		}
		return result;
	}

	/**
	 * 两个地址不同时返回第一个地址的大写形式，否则返回null
	 * @param macId0 蓝牙MAC地址
	 * @param macId1 用于比较的MAC地址，可带:
	 * @return
	 */
	public static String normalizeAddress(String macId0,String macId1)
	{
		// Null or empty input on either side returns null.
		if (TextUtils.isEmpty(macId0) || TextUtils.isEmpty(macId1))
		{
			return null;
		}
		
		try
		{
			// Colons are removed only from the second address before a case-insensitive compare.
			// So "aabbccddeeff" and "AA:BB:CC:DD:EE:FF" match and give null, while different
			// addresses return the first one upper-cased.
			if (macId0.equalsIgnoreCase(macId1.replace(":", ""))) return null;
			return macId0.toUpperCase();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The single byte 0x22, the same value as HEADER_34.
	 */
	public static byte[] buildVibratePacket(){
		byte[] cmd=new byte[1];
		cmd[0]=(byte) 0x22;
		return cmd;
	}

	/**
	 * 计步设备默认用户数据
	 * @return
	 */
	public static PedometerUserInfo createDefaultPedometerInfo(){
		// Defaults: weight 60, height 1.7, a step target of 100000 (10 * 10 * 1000), no data
		// clearing, and heart-rate detection on with a disabled-detection window from 08:00 to
		// 22:00.
		PedometerUserInfo userInfo=new PedometerUserInfo();
		userInfo.setWeight(60f);
		userInfo.setHeight(1.7f);

		userInfo.setTargetState(TargetState.STEP);
		userInfo.setWeekTargetSteps(10*10 * 1000);
		userInfo.setPreviousDeviceSteps(0);

		userInfo.setClearData(false);
		userInfo.setHeartRateDetectEnabled(true);
		userInfo.setDisableDetectStartTime("08:00");
		userInfo.setDisableDetectEndTime("22:00");

		return userInfo;
	}

	/**
	 * 16进制-转换成10进制数据id
	 * @param hexId
	 * @return
	 */
	public static String convertHexIdToDecimal(String hexId) {
		// Splits the id into its first six hex digits and the rest, and prints each part as a
		// decimal number of at least eight digits. "00000A0000FF" gives "00000010" plus
		// "00000255". Ids shorter than 12 characters, and text that fails to parse, return null.
		if(hexId == null || hexId.length() < 12)
			return null;
		try
		{
			String timeStampHexStr = hexId.substring(0,6);
			String randomHexStr = hexId.substring(6, hexId.length());

			long timeStampInt = Long.parseLong(timeStampHexStr,16);
			long randomDecimalInt = Long.parseLong(randomHexStr,16);

			return String.format("%08d",timeStampInt)+String.format("%08d",randomDecimalInt);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	/** A2: the current UTC time in seconds after HEADER_65 */
	public static byte[] getUtcTimeCommand() {
		byte[] cmd = new byte[5];
		cmd[0] = HEADER_65;
		// Copies the first four bytes of ProtocolUtils.getTimestampBytes right after the header.
		System.arraycopy(ProtocolUtils.getTimestampBytes(), 0, cmd, 1, 4);
		return cmd;
	}

	/** A2: asks the device to disconnect */
	public static byte[] getDisconnectCommand() {
		return new byte[] { HEADER_66 };
	}

	/** A2: deletes the user records kept on the device */
	public static byte[] getDeleteUserRecordCommand() {
		return new byte[] { HEADER_67 };
	}
}
