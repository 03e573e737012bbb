/*
 * Collects a user's profile, goals and display preferences through setters and turns them into
 * byte packets for the device. buildUserInfoPacket writes a command byte, age, gender and
 * four-byte weight and height, clamping both and falling back to fixed default bytes;
 * getConfigData returns that packet as hex text. buildPersonalPacket, buildTargetPacket and
 * buildStepTargetPacket each start with a type byte and a flag byte whose bits record which
 * optional values follow, while buildUnitPacket only encodes the hour system and length unit. The
 * has and isValid checks report whether the corresponding values are set.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.Gender;
import com.calrovia.ble.bean.enums.HourSystem;
import com.calrovia.ble.bean.enums.LengthUnit;
import com.calrovia.ble.bean.enums.TargetState;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.IntCodec;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * The PedometerUserInfo represents the user information that will be push to
 * the device. The PedometerUserInfo is constructed by calling the
 * setXXX(..)/getXXX() functions, and ensure the required info is set.
 */
public class PedometerUserInfo {

	private String deviceId;

	private String broadcastId;

	@Deprecated
	private String memberId;

	/**
	 * Defaults to 1 and is written into the personal, target and step target packets.
	 */
	private byte productUserNumber = 1;

	/**
	 * 步幅
	 */
	private float stride;

	/**
	 * 身高，米
	 */
	private float height;

	/**
	 * 体重，公斤
	 */
	private float weight;

	/**
	 * 周的起始
	 */
	private int weekStart;

	/**
	 * 计步目标
	 */
	private int weekTargetSteps;

	/**
	 * 热量目标
	 */
	private float weekTargetCalories;

	/**
	 * 里程目标
	 */
	private float weekTargetDistance;

	/**
	 * 运动周份目标
	 */
	private float weekTargetExerciseAmount;

	private String weightUnit;

	@Deprecated
	private byte unit;

	/**
	 * 枚举 HourSystem,HOUR_12:hour system of 12,HOUR_24:hour system of 24
	 */
	private HourSystem hourSystem;

	/**
	 * enum LengthUnit,MILE:Unit of mile;KILOMETER:Unit of kilometers
	 */
	private LengthUnit lengthUnit;

	/**
	 * 年龄
	 */
	private int age;

	/**
	 * Gender.MALE ; Gender.FEMALE
	 */
	private Gender userGender;

	/**
	 * 对应训练量级别,1 ~ 5级
	 */
	private int athleteActivityLevel;

	/**
	 * 是否是高强度的运动
	 */
	private boolean athlete;

	private String macAddress;

	/**
	 * 目标达成状态
	 */
	private TargetState targetState;

	/**
	 * 手环上面当前记录的步数
	 */
	@Deprecated
	private int previousDeviceSteps;

	/**
	 * 是否需要清除手表原来的计步记录
	 */
	@Deprecated
	private boolean clearData;

	/**
	 * 是否打开心率检测
	 */
	private boolean heartRateDetectEnabled;

	/**
	 * 禁用检测的起始时间
	 */
	private String disableDetectStartTime;

	/**
	 * 禁用检测的结束时间
	 */
	private String disableDetectEndTime;

	public String getDeviceId() {
		return deviceId;
	}

	public String getMemberId() {
		return memberId;
	}

	public LengthUnit getLengthUnit() {
		return lengthUnit;
	}

	public HourSystem getHourSystem() {
		return hourSystem;
	}

	public String getBroadcastId() {
		return broadcastId;
	}

	public TargetState getTargetState() {
		return targetState;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public synchronized String getDisableDetectStartTime() {
		return disableDetectStartTime;
	}

	public synchronized String getDisableDetectEndTime() {
		return disableDetectEndTime;
	}

	public String getProductModel() {
		return productModel;
	}

	private String productModel;

	public final static String MODEL_PREFIX = "M5";

	/**
	 * Returns 1 or, for an athlete, 3 for MALE, and 2 or 4 for FEMALE; null or any other value
	 * gives 1 whatever the athlete flag.
	 */
	private int getGenderActivityFactor(Gender userGender, boolean isAthlete) {
		int genderSec = 1;
		if (userGender == Gender.MALE)
			genderSec = isAthlete ? 3 : 1;
		else if (userGender == Gender.FEMALE)
			genderSec = isAthlete ? 4 : 2;
		return genderSec;
	}

	/**
	 * The buffer holds 20 bytes, but the result is trimmed to what was written: command, age and
	 * gender, then weight and height, 11 bytes in all when each takes four bytes like the
	 * defaults.
	 */
	public byte[] buildUserInfoPacket() {

		ByteBuffer buff = ByteBuffer.allocate(20).order(ByteOrder.BIG_ENDIAN);

		buff.put((byte) CommandType2.PUSH_M5_USER_INFO.getValue());
		// Age is cast to a byte, so values above 127 wrap, e.g. 200 becomes -56.
		buff.put((byte) age);
		// Any gender other than MALE, including FEMALE and null, is sent as 0.
		buff.put((byte) (userGender == Gender.MALE ? 1 : 0));
		// defaults used when no weight or height is set
		byte[] weightb = new byte[] { (byte) 0xff, 0x00, 0x02, 0x58 };
		byte[] heightb = new byte[] { (byte) 0xFE, 0x00, 0x00, (byte) 0xAF };

		// Weight is clamped into 5..300 before encoding, e.g. 350 becomes 300 and 2 becomes 5;
		// zero or negative keeps the default bytes.
		if (weight > 0) {
			float kg = weight > 300 ? 300 : weight;
			kg = kg < 5 ? 5 : kg;
			weightb = ByteUtils.hexToBytes(ByteUtils.floatToHex(kg));
		}

		// Height is clamped into 0.5..3, e.g. 3.4 becomes 3 and 0.3 becomes 0.5; zero or negative
		// keeps the default bytes.
		if (height > 0) {
			float m = height > 3 ? 3 : height;
			m = m < 0.5 ? 0.5f : m;
			heightb = ByteUtils.hexToBytes(ByteUtils.floatToHex(m));
		}

		buff.put(weightb);
		buff.put(heightb);

		// Copies only up to the buffer position so unused capacity is not sent.
		return Arrays.copyOf(buff.array(), buff.position());
	}

	public int getPreviousDeviceSteps() {
		return previousDeviceSteps;
	}

	public void setWeightUnit(String weightUnit) {
		this.weightUnit = weightUnit;
	}

	public void setHourSystem(HourSystem hourSystem) {
		this.hourSystem = hourSystem;
	}

	public void setLengthUnit(LengthUnit lengthUnit) {
		this.lengthUnit = lengthUnit;
	}

	public void setTargetState(TargetState targetState) {
		this.targetState = targetState;
	}

	public void setUserGender(Gender userGender) {
		this.userGender = userGender;
	}

	public void setClearData(boolean clearData) {
		this.clearData = clearData;
	}

	public void setProductUserNumber(byte productUserNumber) {
		this.productUserNumber = productUserNumber;
	}

	public void setStride(float stride) {
		this.stride = stride;
	}

	public void setPreviousDeviceSteps(int previousDeviceSteps) {
		this.previousDeviceSteps = previousDeviceSteps;
	}

	public boolean isClearData() {
		return clearData;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setHeartRateDetectEnabled(boolean heartRateDetectEnable) {
		this.heartRateDetectEnabled = heartRateDetectEnable;
	}

	public void setUnit(byte unit) {
		this.unit = unit;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setWeekStart(int weekStart) {
		this.weekStart = weekStart;
	}

	public boolean isHeartRateDetectEnabled() {
		return heartRateDetectEnabled;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public void setAthlete(boolean isAthlete) {
		this.athlete = isAthlete;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setWeekTargetSteps(int weekTargetSteps) {
		this.weekTargetSteps = weekTargetSteps;
	}

	public byte getProductUserNumber() {
		return productUserNumber;
	}

	public void setBroadcastId(String broadcastId) {
		this.broadcastId = broadcastId;
	}

	public void setWeekTargetCalories(float weekTargetCalories) {
		this.weekTargetCalories = weekTargetCalories;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public float getStride() {
		return stride;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public void setWeekTargetDistance(float weekTargetDistance) {
		this.weekTargetDistance = weekTargetDistance;
	}

	public void setAthleteActivityLevel(int athleteActivityLevel) {
		this.athleteActivityLevel = athleteActivityLevel;
	}

	public float getHeight() {
		return height;
	}

	public synchronized void setDisableDetectStartTime(String disableDetectStartTime) {
		this.disableDetectStartTime = disableDetectStartTime;
	}

	public void setWeekTargetExerciseAmount(float weekTargetExerciseAmount) {
		this.weekTargetExerciseAmount = weekTargetExerciseAmount;
	}

	public float getWeight() {
		return weight;
	}

	public synchronized void setDisableDetectEndTime(String disableDetectEndTime) {
		this.disableDetectEndTime = disableDetectEndTime;
	}

	public int getWeekStart() {
		return weekStart;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public int getWeekTargetSteps() {
		return weekTargetSteps;
	}

	public float getWeekTargetCalories() {
		return weekTargetCalories;
	}

	public float getWeekTargetDistance() {
		return weekTargetDistance;
	}

	public float getWeekTargetExerciseAmount() {
		return weekTargetExerciseAmount;
	}

	public String getWeightUnit() {
		return weightUnit;
	}

	public byte getUnit() {
		return unit;
	}

	public int getAge() {
		return age;
	}

	public Gender getUserGender() {
		return userGender;
	}

	public int getAthleteActivityLevel() {
		return athleteActivityLevel;
	}

	public boolean isAthlete() {
		return athlete;
	}

	/**
	 * True when the hour system is HOUR_12 or HOUR_24, or the length unit is KILOMETER or MILE;
	 * null fields count as unset.
	 */
	public boolean hasDisplaySettings() {
		return hourSystem == HourSystem.HOUR_12 || hourSystem == HourSystem.HOUR_24 || lengthUnit == LengthUnit.KILOMETER || lengthUnit == LengthUnit.MILE;
	}

	/**
	 * Uses the same test that decides whether buildPersonalPacket includes the week start.
	 */
	public boolean isWeekStartValid() {
		return weekStart == 1 || weekStart == 2;
	}

	@Override
	public String toString() {
		return "PedometerUserInfo [deviceId=" + deviceId + ", broadcastId=" + broadcastId + ", memberId=" + memberId + ", productUserNumber=" + productUserNumber + ", stride=" + stride
				+ ", height=" + height + ", weight=" + weight + ", weekStart=" + weekStart + ", weekTargetSteps=" + weekTargetSteps + ", weekTargetCalories=" + weekTargetCalories
				+ ", weekTargetDistance=" + weekTargetDistance + ", weekTargetExerciseAmount=" + weekTargetExerciseAmount + ", weightUnit=" + weightUnit + ", unit=" + unit + ", lengthUnit="
				+ lengthUnit + ", hourSystem=" + hourSystem + ", age=" + age + ", userGender=" + userGender + ", athleteActivityLevel=" + athleteActivityLevel + ", isAthlete=" + athlete
				+ ", macAddress=" + macAddress + ", targetState=" + targetState + ", previousDeviceSteps=" + previousDeviceSteps + ", isClearData=" + clearData + ", enableHeartRateDetect="
				+ heartRateDetectEnabled + ", disableDetectStartTime=" + disableDetectStartTime + ", disableDetectEndTime=" + disableDetectEndTime + ", productModel=" + productModel + "]";
	}

	/**
	 * Weight, height and age must all be positive; any one at zero makes this false.
	 */
	public boolean hasBodyMeasures() {

		return weight > 0.0f && height > 0.0f && age > 0;
	}

	public boolean hasStepTarget() {
		return weekTargetSteps > 0;
	}

	/**
	 * Three bytes: type 5, a zero byte, and a bit field where 8 marks 12-hour time and 4 marks
	 * miles; HOUR_24, KILOMETER or null leave the bits clear, e.g. 12-hour with miles gives 12.
	 */
	public byte[] buildUnitPacket() {

		byte[] data = new byte[] { 5, 0x00, 0x00 };

		if (hourSystem == HourSystem.HOUR_12) {
			data[2] |= 8;
		}

		if (lengthUnit == LengthUnit.MILE) {
			data[2] |= 4;
		}

		return data;

	}

	/**
	 * build the byte array data
	 */
	public byte[] buildPersonalPacket() {
		// Fixed 11 bytes: type 4, flag, the value 100, user number, then optional values packed
		// from index 4 in the order gender code, activity level, week start; bytes not reached
		// stay zero.
		byte[] data = new byte[11];

		byte flag = 1;

		int index = 4;

		data[0] = 4;

		data[2] = 100;

		data[3] = productUserNumber;

		if (userGender == Gender.FEMALE || userGender == Gender.MALE) {
			// Flag 3 keeps the base bit 1 and adds bit 2 to mark the gender code at index 4.
			flag = 3;

			data[4] = (byte) getGenderActivityFactor(userGender, athlete);

			index++;
		}

		// Levels outside 1..5 are left out with bit 4 clear; packing shifts the level to index 4
		// when gender is absent. E.g. FEMALE non-athlete, level 3 and week start 2 give 2, 3, 2 at
		// indexes 4..6 and flag 3|4|0x10 = 0x17.
		if (athleteActivityLevel >= 1 && athleteActivityLevel <= 5) {
			flag |= 4;
			data[index] = (byte) athleteActivityLevel;
			index++;
		}

		if (weekStart == 1 || weekStart == 2) {
			flag |= 0x10;
			data[index] = (byte) weekStart;
			index++;
		}

		data[1] = flag;

		return data;
	}

	public byte[] buildTargetPacket() {
		// Fixed 18 bytes: type 5, flag, the unit bits as in buildUnitPacket, user number, then
		// optional weight, height and age from index 4; unused bytes stay zero.
		byte[] data = new byte[18];

		byte flag = 1;

		int index = 4;

		data[0] = 5;

		data[2] = 0x00;

		if (hourSystem == HourSystem.HOUR_12) {
			data[2] |= 8;
		}

		if (lengthUnit == LengthUnit.MILE) {
			data[2] |= 4;
		}

		data[3] = productUserNumber;

		// Weight takes four bytes at 4..7 without the clamping used in buildUserInfoPacket and
		// moves the next field to index 8; without weight, height starts at 4.
		if (weight > 0) {
			flag = 3;
			byte[] weightb = ByteUtils.hexToBytes(ByteUtils.floatToHex(weight));

			data[4] = weightb[0];
			data[5] = weightb[1];
			data[6] = weightb[2];
			data[7] = weightb[3];

			index = 8;
		}

		// Height uses the two-byte ByteUtils form with flag bit 8, and the index advances by two
		// so age follows it.
		if (height > 0) {

			flag |= 8;

			byte[] heightb = ByteUtils.toTwoByteFloat(height);

			data[index] = heightb[0];
			index += 1;
			data[index] = heightb[1];
			index += 1;
		}

		// Age lands at index 10 when weight and height are both set and at 4 when neither is; with
		// all three present the flag is 3|8|0x40 = 0x4B.
		if (age > 0) {
			flag |= 0x40;
			data[index] = (byte) age;
		}

		data[1] = flag;

		return data;
	}

	/**
	 * build the step target packet
	 */
	public byte[] buildStepTargetPacket() {

		// 19 bytes: type 8, flag, user number, then a positive step target as four IntCodec bytes
		// at 3..6 with flag 3; otherwise the flag stays 1 and those bytes stay zero.
		byte[] data = new byte[19];

		byte flag = 1;

		data[0] = 8;

		data[2] = productUserNumber;

		if (weekTargetSteps > 0) {
			flag = 3;
			byte[] sb = IntCodec.toBytes(weekTargetSteps);

			data[3] = sb[0];
			data[4] = sb[1];
			data[5] = sb[2];
			data[6] = sb[3];
		}

		data[1] = flag;

		return data;

	}

	/** 用户信息的有效时段 (设备上传的配置中携带) */
	private float startUtc;

	private float endUtc;

	public void setStartUtc(float startUtc) {
		this.startUtc = startUtc;
	}

	public void setEndUtc(float endUtc) {
		this.endUtc = endUtc;
	}

	/** the user-info command as hex text */
	public String getConfigData() {
		// Rebuilds the packet on each call, so the text reflects the current age, gender, weight
		// and height.
		return ByteUtils.toHexString(buildUserInfoPacket());
	}
}
