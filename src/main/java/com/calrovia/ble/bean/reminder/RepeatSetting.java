/*
 * Builds the repeat-settings block of a reminder: setters fill the fields, then toBytes writes a
 * fixed 11-byte head (tag 0xA9, a length byte, expiration, weekday mask, repeat type, three value
 * bytes) and appends the tail from encodeTimes, whose shape depends on the repeat type. The length
 * byte is patched last, once the total size is known, and counts everything after the tag and
 * length bytes. Getters return the stored lists as they are, so callers share them with this
 * object.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.bean.enums.Weekday;
import com.calrovia.ble.util.ByteUtils;

import java.util.List;

/**
 * 
 * @Description: 重复提醒设置
 */
public class RepeatSetting {
	/** 提醒循环方式 */
	private RepeatType repeatType;
	/** 循环的次数或者提醒的次数*/
	private int value;
	/** 提醒时间列表 */
	private List<Long> multiRemindTimes;
	/** 大循环，列表中是循环的星期*/
	private List<Weekday> weekDays;
	/** 从几点时间开始报警 */
	private long startTime;
	/** 到几点时间结束报警 */
	private long endsTime;
	/** 提醒过期日期 */
	private long expirationDate;
	
	/**
	 * Only type and value are set here; times, weekdays and dates stay 0 or null until their
	 * setters run, and toBytes treats those as absent.
	 */
	public RepeatSetting(RepeatType repeatType,int value) {
		super();
		this.repeatType = repeatType;
		this.value=value;
	}
	
	/**
	 * Builds the variable tail: four bytes per time for Numbers, an 8-byte start/end pair for
	 * Minutes, otherwise a single zero byte, so it never returns null or an empty array.
	 */
	private byte[] encodeTimes() {
        byte[] timesData = null;
        int lenth = 0;
        // Numbers with a null or empty list falls through to the one-byte default; three times
        // give a 12-byte tail.
        if (RepeatType.Numbers == repeatType && null != multiRemindTimes &&  multiRemindTimes.size() > 0) {
            timesData = new byte[multiRemindTimes.size() * 4];
            for(long times : multiRemindTimes){
                // Each entry is written as 8 hex digits, so it fills exactly its 4-byte slot.
                byte[] subData = ByteUtils.hexStringToBytes(String.format("%08x", times & 0xFFFFFFFFL));
                System.arraycopy(subData, 0, timesData, lenth, subData.length);
                lenth += subData.length;
            }
        } else if (RepeatType.Minutes == repeatType) {
            // Start is written first, then end; a value of zero or below becomes four zero bytes
            // instead of being formatted.
            timesData = new byte[8];

            if (startTime > 0) {
                byte[] subData = ByteUtils.hexStringToBytes(String.format("%08x", startTime & 0xFFFFFFFFL));
                System.arraycopy(subData, 0, timesData, lenth, subData.length);
                lenth += subData.length;
            } else {
                byte[] subData = {0x00, 0x00, 0x00, 0x00};
                System.arraycopy(subData, 0, timesData, lenth, subData.length);
                lenth += subData.length;
            }

            if (endsTime > 0) {
                byte[] subData = ByteUtils.hexStringToBytes(String.format("%08x", endsTime & 0xFFFFFFFFL));
                System.arraycopy(subData, 0, timesData, lenth, subData.length);
                lenth += subData.length;
            } else {
                byte[] subData = {0x00, 0x00, 0x00, 0x00};
                System.arraycopy(subData, 0, timesData, lenth, subData.length);
                lenth += subData.length;
            }
        } else {
            // None, and Numbers without any times, end up here.
            timesData = new byte[1];
            timesData[0] = 0;
        }
        return timesData;
    }

	/** 获取循环类型 0：不循环 1：按照分钟循环，分钟数为Value，提醒时间为TimeList列表，闹钟叫起次数由TimeList列表的长度来决定 2：按照固定次数提醒，提醒次数为Value，开始循环的时间为StartTime，结束循环的时间为EndTime，每次提醒的时间间隔为Value
	 *@return repeatType 
	 */
	public RepeatType getRepeatType() {
		return repeatType;
	}
	
	public void setValue(int value) {
        this.value = value;
    }
  
    public void setEndsTime(long endsTime) {
        this.endsTime = endsTime;
    }
    
    public void setRepeatType(RepeatType repeatType) {
        this.repeatType = repeatType;
    }
    
    public void setMultiRemindTimes(List<Long> multiRemindTimes) {
        this.multiRemindTimes = multiRemindTimes;
    }

	/** 获取参数：循环的次数或者提醒的次数
	 *@return value 
	 */
	public int getValue() {
		return value;
	}
	
	public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
    
    public void setWeekDays(List<Weekday> weekDays) {
        this.weekDays = weekDays;
    }
    
    /**
     * Ors one bit per day, Monday 0x01 up to Sunday 0x40; repeated days change nothing and null or
     * empty gives 0. Example: MONDAY and FRIDAY give 0x11.
     */
    public int encodeWeekDays(List<Weekday> weekDays){
        int week = 0x00;
        if (null !=  weekDays && weekDays.size() > 0) {
            for (Weekday item: weekDays) {
                switch (item) {
                    case MONDAY:
                        week = week | 0x01;
                        break;
                    case TUESDAY:
                        week = week | 0x02;
                        break;
                    case WEDNESDAY:
                        week = week | 0x04;
                        break;
                    case THURSDAY:
                        week = week | 0x08;
                        break;
                    case FRIDAY:
                        week = week | 0x10;
                        break;
                    case SATURDAY:
                        week = week | 0x20;
                        break;
                    case SUNDAY:
                        week = week | 0x40;
                        break;
                    default:
                        break;
                }
            }
        }
        return week;
    }

	/** 按分钟重复时，提醒时间列表，第一次循环使用提醒时间列表的第一个时间
	 *@return timeList 
	 */
	public List<Long> getMultiRemindTimes() {
		return multiRemindTimes;
	}

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    /** 大循环，列表中是循环的星期
	 *@return weekDays 
	 */
	public List<Weekday> getWeekDays() {
		return weekDays;
	}
	
	/**
	 * 数据转换
	 * @return 编码后的重复设置数据
	 */
	public byte[] toBytes(){
		// Head layout by offset: 0 tag, 1 length, 2-5 expiration, 6 weekday mask, 7 repeat type,
		// 8-10 value.
		int index = 0;
        byte[] repeatData = new byte[11];
		repeatData[index++] = (byte) 0xA9;
		// Left zero here and filled in only after the tail length is known.
		index++; // Length;

		// Zero or negative dates go out as four zero bytes; otherwise only the low 32 bits are
		// kept.
		if (0 >= expirationDate) {
			byte[] expireTime = {0,0,0,0};
			System.arraycopy(expireTime, 0, repeatData, index, expireTime.length);
			index += expireTime.length;
		}else {
			byte[] expireTime = ByteUtils.hexStringToBytes(String.format("%08x", expirationDate & 0xFFFFFFFFL));
			System.arraycopy(expireTime, 0, repeatData, index, expireTime.length);
			index += expireTime.length;
		}
		repeatData[index++] = (byte) encodeWeekDays(weekDays);
		// A null repeatType throws here, so a type must be set before encoding.
		repeatData[index++] = (byte) repeatType.getValue();
		
		// For None the value is not sent; the three-byte slot is zeroed whatever value holds.
		if(RepeatType.None == repeatType){
		    byte[] subData = new byte[]{0,0,0};
			System.arraycopy(subData, 0, repeatData, index, subData.length);
			index += subData.length;
        }else {
        	// Copies three bytes starting at offset 1 of the array from ByteUtils.intToBytes,
        	// dropping its first byte.
        	System.arraycopy(ByteUtils.intToBytes(value), 1, repeatData, index, 3);
			index += 3;
        }

		byte[] repeatValue = encodeTimes();
		if (null != repeatValue && repeatValue .length > 0) {
			byte[] repeatParam =  new byte[repeatValue.length + repeatData.length];
			System.arraycopy(repeatData, 0, repeatParam, 0, repeatData.length);
			System.arraycopy(repeatValue, 0, repeatParam, repeatData.length, repeatValue.length);
			// Counts every byte after the tag and length byte, keeping the low eight bits.
			// Example: Minutes gives 11 + 8 = 19 bytes, so this byte is 17; None gives 12 bytes
			// and 10.
			repeatParam[1] = (byte) (repeatParam.length - 2);
			return repeatParam;
		}else {
			repeatData[1] = (byte) (repeatData.length - 2);
			return repeatData;
		}
	}

	/** 到几点时间后就结束报警 
	 *@return endsTime 
	 */
	public long getEndsTime() {
		return endsTime;
	}

	public long getStartTime() {
		return startTime;
	}

    public long getExpirationDate() {
        return expirationDate;
    }

    @Override
	public String toString() {
		return "KRepeatSetting [repeatType=" + repeatType + ", value=" + value + ", multiRemindTimes="
				+ multiRemindTimes + ", weekDays=" + weekDays + ", startTime=" + startTime + ", endsTime=" + endsTime 
				+ ", expirationDate=" + expirationDate + "]";
	}
}
