/*
 * Turns a device message, whose data is a text string laid out as described by named ParseNode
 * layouts from ConfigLoader, into typed record objects. parseObject picks a layout and a fill
 * routine by comparing the requested class, creates the record through its no-argument
 * constructor, fills it and returns it. parseList does the same for the two record types that
 * arrive as one record per table row. Each fill routine reads named fields with ParseUtil.getValue
 * and repeating rows with ParseUtil.getTable, converts them with the lenient parse helpers and
 * copies the device and broadcast ids from the message's LsDeviceInfo. Several routines read a
 * count and call skip on the node before reading its table, so that order must be kept.
 */
package com.calrovia.ble.parse.payload;

import com.calrovia.ble.bean.ActivitySegment;
import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.BadmintonData;
import com.calrovia.ble.bean.BasketballData;
import com.calrovia.ble.bean.BodyBuildingData;
import com.calrovia.ble.bean.CalorieData;
import com.calrovia.ble.bean.CallingRemind;
import com.calrovia.ble.bean.CyclingData;
import com.calrovia.ble.bean.DeviceInfo;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.FootballData;
import com.calrovia.ble.bean.GamingData;
import com.calrovia.ble.bean.GlucoseData;
import com.calrovia.ble.bean.HealthWalkingData;
import com.calrovia.ble.bean.HealthWalkingSegment;
import com.calrovia.ble.bean.HeartBeatData;
import com.calrovia.ble.bean.HeartBeatItem;
import com.calrovia.ble.bean.HeartRateStatisticsData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.DeviceMeasure;
import com.calrovia.ble.bean.NotZippingCmdData;
import com.calrovia.ble.bean.NotZippingData;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerPerTime;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerSportsCalorieData;
import com.calrovia.ble.bean.PedometerSportsHeartRateData;
import com.calrovia.ble.bean.PedometerSportsPace;
import com.calrovia.ble.bean.PedometerStepBatching;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PingPongData;
import com.calrovia.ble.bean.RunningSegment;
import com.calrovia.ble.bean.RunningStatus;
import com.calrovia.ble.bean.SedentaryItem;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.VolleyballData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.YogaData;
import com.calrovia.ble.bean.enums.ConcentrationUnit;
import com.calrovia.ble.bean.enums.FlashChipType;
import com.calrovia.ble.bean.enums.SportMode;
import com.calrovia.ble.bean.enums.TargetState;
import com.calrovia.ble.bean.enums.VibrationMode;
import com.calrovia.ble.bean.enums.Weekday;
import com.calrovia.ble.device.settings.model.AlarmSetting;
import com.calrovia.ble.device.settings.model.AntilostSetting;
import com.calrovia.ble.device.settings.model.FlashInfo;
import com.calrovia.ble.device.settings.model.HrDetectionSetting;
import com.calrovia.ble.device.settings.model.SedentarySetting;
import com.calrovia.ble.util.ByteUtils;
import com.calrovia.ble.util.DataConverter;
import com.calrovia.ble.util.IntCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * All members are static and the class keeps no fields of its own. The only state it touches
 * between steps is the ParseNode handed out by ConfigLoader, on which skip, moveOffset and
 * setFieldLength are called for their effect before later reads on the same node.
 */
public class RecordParser {

    /**
     * Lenient integer parse. Null, empty text, the word "null" in any letter case and any text
     * Integer.parseInt rejects all give 0; a rejected text also prints a stack trace. So "abc" and
     * "2147483648" both become 0, and a caller cannot tell a failed parse from a real zero.
     */
    private static int parseInt(String str) {
        int result = 0;
        try {
            if (isNotEmpty(str) && str != null && !str.equalsIgnoreCase("null")) {
                result = Integer.parseInt(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns 0 for null, empty or "null" text. Unlike parseInt it does not catch
     * NumberFormatException, so text such as "1.2.3" propagates out of the calling fill routine
     * and out of parseObject or parseList.
     */
    private static float parseFloat(String str) {
        return (isNotEmpty(str) && !str.equalsIgnoreCase("null")) ? Float.parseFloat(str) : 0;
    }

    /**
     * Same null, empty and "null" handling as parseFloat. It also lets NumberFormatException
     * escape, so hexadecimal text such as "FF" throws here while "10" gives 10.
     */
    private static long parseLong(String str) {
        return (isNotEmpty(str) && !str.equalsIgnoreCase("null")) ? Long.parseLong(str) : 0;
    }

    /**
     * True only when the text parses to exactly 1. "0", "2", empty text and null give false, and
     * non-numeric text throws NumberFormatException because nothing here catches it.
     */
    private static boolean isOne(String str) {
        return (isNotEmpty(str) && !str.equalsIgnoreCase("null")) ? (Integer.parseInt(str) == 1) : false;
    }

    /**
     * Guard used by every helper and by the fill routines that only run when a "cmd" field came
     * back non-empty.
     */
    private static boolean isNotEmpty(String str) {
        return str != null && str.length() > 0;
    }

    /**
     * Fills one PedometerData from a single table row and returns the same object it was given.
     * Columns in order are steps, utc, exercise amount, calories, intensity level, sleep status, a
     * three-part status column and battery voltage; device and broadcast ids come from deviceInfo,
     * not from the row.
     */
    private static PedometerData fillPedometerData(PedometerData measurement, String[] row,
            LsDeviceInfo deviceInfo) {
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        int index = 0;
        // A ten-column row has two extra leading columns, so reading starts at column 2 and the
        // voltage comes from column 9. A row of any other length starts at column 0, so an
        // eight-column row reads its voltage from column 7.
        if (row.length == 10) {
            index = 2;
        }
        measurement.setSteps(parseInt(row[index++]));
        measurement.setUtc(parseLong(row[index++]));
        measurement.setExerciseAmount((double) parseFloat(row[index++]));
        measurement.setCalories(parseFloat(row[index++]));
        measurement.setIntensityLevel(parseInt(row[index++]));
        measurement.setSleepStatus(parseInt(row[index++]));
        // The status column holds three comma-separated numbers: the first runs up to the first
        // comma, the second lies between the first and last comma, the third follows the last
        // comma. "3,0,1" gives 3, 0 and 1. With fewer than two commas the substring bounds are
        // invalid and StringIndexOutOfBoundsException is thrown.
        measurement.setFirstStatus(parseInt(row[index].substring(0, row[index].indexOf(","))));
        measurement
                .setSecondStatus(parseInt(row[index].substring(row[index].indexOf(",") + 1, row[index].lastIndexOf(","))));
        measurement.setThirdStatus(parseInt(row[index].substring(row[index].lastIndexOf(",") + 1)));
        // index was not advanced past the status column, so the voltage is read one column further
        // on.
        measurement.setBatteryVoltage(parseFloat(row[index + 1]));
        // The percentage is derived from the voltage stored on the line above and read back
        // through the getter, so this call must stay after setBatteryVoltage.
        measurement.setBatteryLevel(DataConverter.calculateBatteryPercent(deviceInfo, measurement.getBatteryVoltage()));
        return measurement;
    }

    /**
     * Codes 0 to 4 map one-to-one onto the five vibration modes. Any other code, including the 0
     * that parseInt returns for bad text and any negative value, falls back to continuous
     * vibration, so the result is never null.
     */
    private static VibrationMode toVibrationMode(int mode) {
        VibrationMode result = null;
        switch (mode) {
            case 0:
                result = VibrationMode.CONTINUOUS_VIBRATION;
                break;
            case 1:
                result = VibrationMode.INTERMITTENT_VIBRATION1;
                break;
            case 2:
                result = VibrationMode.INTERMITTENT_VIBRATION2;
                break;
            case 3:
                result = VibrationMode.INTERMITTENT_VIBRATION3;
                break;
            case 4:
                result = VibrationMode.INTERMITTENT_VIBRATION4;
                break;
            default:
                result = VibrationMode.CONTINUOUS_VIBRATION;
        }
        return result;
    }

    /**
     * Expects a single bit: 1 for Monday, doubling up to 64 for Sunday. A combined mask such as 3,
     * or any value that is not one of those seven bits, returns null, so callers split a day mask
     * into its bits before calling.
     */
    private static Weekday toWeekday(int day) {
        Weekday result = null;
        switch (day) {
            case 1:
                result = Weekday.MONDAY;
                break;
            case 2:
                result = Weekday.TUESDAY;
                break;
            case 4:
                result = Weekday.WEDNESDAY;
                break;
            case 8:
                result = Weekday.THURSDAY;
                break;
            case 16:
                result = Weekday.FRIDAY;
                break;
            case 32:
                result = Weekday.SATURDAY;
                break;
            case 64:
                result = Weekday.SUNDAY;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Entry point for messages that yield one record. Being synchronized and static, it takes the
     * class lock, so only one parseObject call runs at a time across threads; parseList does not
     * take this lock. The message data is cast to String, so data of another type fails with
     * ClassCastException.
     */
    public synchronized static Object parseObject(Class clazz, DeviceMessage deviceMessage) {
        String message = (String) deviceMessage.getData();
        LsDeviceInfo deviceInfo = deviceMessage.getDeviceInfo();
        Object record = null;
        // The requested class needs an accessible no-argument constructor. If creation fails, the
        // stack trace is printed and null is returned before any layout is loaded.
        try {
            record = clazz.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (java.lang.IllegalAccessException e) {
            e.printStackTrace();
        }
        if (record == null)
            return null;
        // A new ConfigLoader is made for every call; each branch asks it for one named layout node
        // and hands that node to the matching fill routine.
        ConfigLoader configLoader = new ConfigLoader();
        // Branches compare class objects by identity, so a subclass of a listed type, or any class
        // not listed, matches no branch and comes back as an unfilled new instance.
        if (clazz == DeviceInfo.class) {
            ParseNode parent = configLoader.getNode("pedometerDownloadInfo");
            fillDeviceInfo((DeviceInfo) record, message, parent);
        } else if (clazz == PedometerStepBatching.class) {
            ParseNode parent = configLoader.getNode("20secondSteps");
            fillTwentySecondSteps((PedometerStepBatching) record, message, parent);
        } else if (clazz == NotZippingCmdData.class || clazz == PedometerSportsHeartRateData.class) {
            ParseNode parent = configLoader.getNode("notZippingData");
            fillNotZippingCmd((NotZippingCmdData) record, message, parent, deviceInfo);
        } else if (clazz == PedometerSleepData.class) {
            ParseNode parent = configLoader.getNode("upZippingData");
            fillUpZippingData((PedometerSleepData) record, message, parent, deviceInfo);
        } else if (clazz == CalorieData.class || clazz == PedometerSportsCalorieData.class) {
            ParseNode parent = configLoader.getNode("calorieData");
            fillCalorieData((CalorieData) record, message, parent, deviceInfo);
        } else if (clazz == HeartRateStatisticsData.class) {
            ParseNode calorieDataParent = configLoader.getNode("heartRateStatisticsData");
            fillHeartRateStatistics((HeartRateStatisticsData) record, message, calorieDataParent,
                    deviceInfo);
        } else if (clazz == SwimmingData.class) {
            ParseNode calorieDataParent = configLoader.getNode("swimmingData");
            fillSwimmingData((SwimmingData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == NotZippingData.class) {
            ParseNode calorieDataParent = configLoader.getNode("notZippingData");
            fillNotZippingData((NotZippingData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == RunningStatus.class) {
            if (deviceMessage.getSportMode() == SportMode.RUNNABLE_NEW) {
                ParseNode calorieDataParent = configLoader.getNode("runningStatusSpeed");
                fillRunningStatusSpeed((RunningStatus) record, message, calorieDataParent, deviceInfo);
            } else if (SportMode.FITNESS_DANCE == deviceMessage.getSportMode()
                    || SportMode.TAI_CHI == deviceMessage.getSportMode()) {
                ParseNode calorieDataParent = configLoader.getNode("runningStatusSpeed");
                fillRunningStatusFitness((RunningStatus) record, message, calorieDataParent, deviceInfo);
            } else {
                ParseNode calorieDataParent = configLoader.getNode("runningStatus");
                fillRunningStatus((RunningStatus) record, message, calorieDataParent, deviceInfo);
            }
        } else if (clazz == HealthWalkingData.class) {
            ParseNode calorieDataParent = configLoader.getNode("healthWalking");
            fillHealthWalking((HealthWalkingData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == CyclingData.class) {
            ParseNode calorieDataParent = configLoader.getNode("CyclingData");
            fillCyclingData((CyclingData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == BodyBuildingData.class) {
            ParseNode calorieDataParent = configLoader.getNode("BodyBuildingData");
            fillBodyBuildingData((BodyBuildingData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == BasketballData.class) {
            ParseNode calorieDataParent = configLoader.getNode("BasketballData");
            fillBasketballData((BasketballData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == FootballData.class) {
            ParseNode calorieDataParent = configLoader.getNode("FootballData");
            fillFootballData((FootballData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == BadmintonData.class) {
            ParseNode calorieDataParent = configLoader.getNode("BadmintonData");
            fillBadmintonData((BadmintonData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == VolleyballData.class) {
            ParseNode calorieDataParent = configLoader.getNode("VolleyballData");
            fillVolleyballData((VolleyballData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == PingPongData.class) {
            ParseNode calorieDataParent = configLoader.getNode("PingPongData");
            fillPingPongData((PingPongData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == YogaData.class) {
            ParseNode calorieDataParent = configLoader.getNode("YogaData");
            fillYogaData((YogaData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == GamingData.class) {
            ParseNode calorieDataParent = configLoader.getNode("GamingData");
            fillGamingData((GamingData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == HeartBeatData.class) {
            ParseNode calorieDataParent = configLoader.getNode("heartBeatData");
            fillHeartBeatData((HeartBeatData) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == PedometerSportsPace.class) {
            ParseNode calorieDataParent = configLoader.getNode("sportPace");
            fillSportPace((PedometerSportsPace) record, message, calorieDataParent, deviceInfo);

        } else if (clazz == FlashInfo.class) {
            ParseNode calorieDataParent = configLoader.getNode("flash");
            fillFlash((FlashInfo) record, message, calorieDataParent);
        } else if (clazz == PedometerUserInfo.class) {
            ParseNode calorieDataParent = configLoader.getNode("userInfo");
            fillUserInfo((PedometerUserInfo) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == AlarmSetting.class) {
            ParseNode calorieDataParent = configLoader.getNode("alarmSetting");
            fillAlarmSetting((AlarmSetting) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == CallingRemind.class) {
            ParseNode calorieDataParent = configLoader.getNode("callingRemind");
            fillCallingRemind((CallingRemind) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == HrDetectionSetting.class) {
            ParseNode calorieDataParent = configLoader.getNode("hrDetectionSetting");
            fillHrDetectionSetting((HrDetectionSetting) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == SedentarySetting.class) {
            ParseNode calorieDataParent = configLoader.getNode("sedentarySetting");
            fillSedentarySetting((SedentarySetting) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == AntilostSetting.class) {
            ParseNode calorieDataParent = configLoader.getNode("antilostSetting");
            fillAntilostSetting((AntilostSetting) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == WeightData_A2.class) {
            // Weight records are read with the layout named "fatScalData".
            ParseNode calorieDataParent = configLoader.getNode("fatScalData");
            fillWeightData((WeightData_A2) record, message, calorieDataParent, deviceInfo);
        } else if (clazz == GlucoseData.class) {
            ParseNode calorieDataParent = configLoader.getNode("wechatGlucoseData");
            fillGlucoseData((GlucoseData) record, message, calorieDataParent, deviceInfo);
        }

        // Whenever instantiation succeeded the record is returned even if its filler returned
        // early or found no "cmd" field, so a non-null result does not prove any field was read.
        return record;
    }

    /**
     * The switch field sets the overall enabled flag and the alarmNumbers field gives the count
     * passed to skip before the alarm table is read. In each row column 0 is not read; column 1 is
     * the enabled flag, column 2 the time text kept as is, column 3 the weekday mask, column 4 the
     * vibration mode code, column 5 the duration and columns 6 and 7 the start and end intensity.
     */
    private static void fillAlarmSetting(AlarmSetting alarmSetting, String message,
            ParseNode parent, LsDeviceInfo deviceInfo) {
        String alarmSwitch = ParseUtil.getValue(message, parent, "alarmSwitch");
        alarmSetting.setEnabled(isOne(alarmSwitch));

        int numbers = parseInt(ParseUtil.getValue(message, parent, "alarmNumbers"));
        // Only a count of exactly -1 skips the table. A count that fails to parse becomes 0 and
        // still goes through skip(0) and getTable.
        if (numbers != -1) {
            parent.skip(numbers);
            String[][] rawData = ParseUtil.getTable(message, parent);
            // A null table leaves the alarm list unset rather than setting an empty list.
            if (rawData != null) {
                List<AlarmItem> alarmItems = new ArrayList<AlarmItem>();
                int rawDataLength = rawData.length;
                String broadcastId = deviceInfo.getBroadcastId();
                for (int i = 0; i < rawDataLength; i++) {
                    AlarmItem item = new AlarmItem();
                    item.setBroadcastId(broadcastId);
                    item.setEnabled(isOne(rawData[i][1]));
                    item.setTime(rawData[i][2]);
                    // The weekday mask is split into single bits: 5 gives bits 1 and 4, that is
                    // Monday and Wednesday, and 127 gives all seven days. A mask of 0 leaves
                    // repeatDays null rather than empty.
                    int week = parseInt(rawData[i][3]);
                    List<Weekday> weekdays = null;
                    if (week != 0) {
                        weekdays = new ArrayList<Weekday>();
                        // The loop visits the seven bits 1, 2, 4 up to 64 in that order, so days
                        // are always listed Monday first. Higher bits are ignored, so a mask of
                        // 128 alone yields an empty, non-null list.
                        for (int bit = 1; bit <= 64; bit <<= 1) {
                            if ((week & bit) != 0) {
                                weekdays.add(toWeekday(bit));
                            }
                        }
                    }
                    item.setRepeatDays(weekdays);
                    item.setVibrationMode(toVibrationMode(parseInt(rawData[i][4])));
                    item.setVibrationDuration(parseInt(rawData[i][5]));
                    item.setStartIntensity(parseInt(rawData[i][6]));
                    item.setEndIntensity(parseInt(rawData[i][7]));
                    alarmItems.add(item);
                }
                alarmSetting.setAlarms(alarmItems);
            }
        }
    }

    /**
     * Only the single switch field is read; any other settings on the record keep their defaults.
     */
    private static void fillAntilostSetting(AntilostSetting antilostSetting, String message,
            ParseNode parent, LsDeviceInfo deviceInfo) {
        String antilostSwitch = ParseUtil.getValue(message, parent, "antilostSwitch");
        antilostSetting.setEnabled(isOne(antilostSwitch));
    }

    /**
     * Start, end and count are stored as the raw field text without numeric conversion. Flash type
     * 0, 1 or 2 picks the chip type; any other value, including a failed parse that becomes 0, is
     * handled by the switch, so only a value outside 0 to 2 leaves the chip type as the new
     * FlashInfo had it.
     */
    private static void fillFlash(FlashInfo flash, String message, ParseNode parent) {
        flash.setStartUtc(ParseUtil.getValue(message, parent, "startUtc"));
        flash.setEndUtc(ParseUtil.getValue(message, parent, "endUtc"));
        flash.setCount(ParseUtil.getValue(message, parent, "count"));
        int flashType = parseInt(ParseUtil.getValue(message, parent, "flashType"));
        switch (flashType) {
            case 0:
                flash.setChipType(FlashChipType.BLUETOOTH_CHIP);
                break;
            case 1:
                flash.setChipType(FlashChipType.EXTERNAL_FALSH_CHIP);
                break;
            case 2:
                flash.setChipType(FlashChipType.EXTERNAL_MCU_FLASH_CHIP);
                break;
            default:
                break;
        }
    }

    /**
     * The switch comes from the layout field spelled "detecttingSwitch", which must match the
     * layout's name exactly. Start and end detection times are kept as field text.
     */
    private static void fillHrDetectionSetting(HrDetectionSetting hrDetectionSetting,
            String message, ParseNode parent, LsDeviceInfo deviceInfo) {
        String hrDetectionSwitch = ParseUtil.getValue(message, parent, "detecttingSwitch");
        hrDetectionSetting.setEnabled(isOne(hrDetectionSwitch));
        hrDetectionSetting.setStartTime(ParseUtil.getValue(message, parent, "startDetection"));
        hrDetectionSetting.setEndTime(ParseUtil.getValue(message, parent, "endDetection"));
    }

    /**
     * Same table handling as fillAlarmSetting, with every column after the enabled flag shifted by
     * one: 2 and 3 are start and end time, 4 the weekday mask, 5 the vibration mode, 6 the
     * duration, 7 and 8 the intensities. Unlike alarm items, no broadcast id is set on these
     * items.
     */
    private static void fillSedentarySetting(SedentarySetting sedentarySetting, String message,
            ParseNode parent, LsDeviceInfo deviceInfo) {
        String sedentarySwitch = ParseUtil.getValue(message, parent, "sedentarySwitch");
        sedentarySetting.setEnabled(isOne(sedentarySwitch));

        int numbers = parseInt(ParseUtil.getValue(message, parent, "sedentaryNumbers"));
        // As with alarms, only a count of exactly -1 skips the table; a count of 0 still calls
        // skip and getTable.
        if (numbers != -1) {
            parent.skip(numbers);
            String[][] rawData = ParseUtil.getTable(message, parent);
            if (rawData != null) {
                List<SedentaryItem> sedentaryItems = new ArrayList<SedentaryItem>();
                int rawDataLength = rawData.length;
                for (int i = 0; i < rawDataLength; i++) {
                    SedentaryItem item = new SedentaryItem();
                    item.setEnabled(isOne(rawData[i][1]));
                    item.setStartTime(rawData[i][2]);
                    item.setEndTime(rawData[i][3]);
                    // A mask of 65 gives Monday and Sunday; 0 leaves repeatDays null.
                    int week = parseInt(rawData[i][4]);
                    List<Weekday> weekdays = null;
                    if (week != 0) {
                        weekdays = new ArrayList<Weekday>();
                        for (int bit = 1; bit <= 64; bit <<= 1) {
                            if ((week & bit) != 0) {
                                weekdays.add(toWeekday(bit));
                            }
                        }
                    }
                    item.setRepeatDays(weekdays);
                    item.setVibrationMode(toVibrationMode(parseInt(rawData[i][5])));
                    item.setVibrationDuration(parseInt(rawData[i][6]));
                    item.setStartIntensity(parseInt(rawData[i][7]));
                    item.setEndIntensity(parseInt(rawData[i][8]));
                    sedentaryItems.add(item);
                }
                sedentarySetting.setItems(sedentaryItems);
            }
        }
    }

    /**
     * Weight is parsed as a float and widened to double. The utc field is turned into "yyyy-MM-dd
     * HH:mm:ss" text by IntCodec.formatTime, and the two impedance readings and the user number
     * are copied as numbers.
     */
    private static void fillWeightData(WeightData_A2 measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setWeight((double) parseFloat(ParseUtil.getValue(message, parent, "weight")));
        long utc = parseLong(ParseUtil.getValue(message, parent, "utc"));
        measurement.setDate(IntCodec.formatTime(utc, "yyyy-MM-dd HH:mm:ss"));
        measurement.setResistance5k(parseFloat(ParseUtil.getValue(message, parent, "5kImpedance")));
        measurement.setResistance50k(parseFloat(ParseUtil.getValue(message, parent, "50kImpedance")));
        measurement.setUserNumber(parseInt(ParseUtil.getValue(message, parent, "userId")));
        String status = ParseUtil.getValue(message, parent, "measurementStatus");
        // The status field holds four comma-separated parts: a code, a level, a flag that is true
        // only for 1, and text kept as is. "2,3,1,abc" gives code 2, level 3, flag true and text
        // "abc". Fewer than four parts throw ArrayIndexOutOfBoundsException; an empty or null
        // field skips all four.
        if (isNotEmpty(status)) {
            String statusInfo[] = status.split(",");
            measurement.setStatusCode(parseInt(statusInfo[0]));
            measurement.setStatusLevel(parseInt(statusInfo[1]));
            measurement.setStatusFlag(isOne(statusInfo[2]));
            measurement.setStatusText(statusInfo[3]);
        }
    }

    /**
     * Shared skeleton of the ball and gym sport fillers: read the pause count, skip twice that
     * many entries, read the pause table, then read totals, copying each total only when it passes
     * a bit test, then turn the pause table into segments. Totals that fail their test keep
     * whatever the new record held.
     */
    private static void fillFootballData(FootballData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // Only a count of exactly -1 returns early, and it returns before anything is set,
        // including the device ids, so parseObject hands back a record with only default values.
        if (pausTimes == -1)
            return;
        // Each pause takes two entries, so three pauses give skip(6). The skip must come before
        // getTable so the table reads match the count.
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);
        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        // Steps are set only when bits 16 to 23 are not all ones: 0x00FF0123 leaves steps unset,
        // while 5000 sets 5000. The field is read and parsed twice, once for the test and once for
        // the value.
        if ((parseInt(ParseUtil.getValue(message, parent, "steps")) & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(parseInt(ParseUtil.getValue(message, parent, "steps")));
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        // The mask keeps bits 16 and above and the int cast keeps bits 16 to 31, so calories are
        // skipped only when bits 16 to 31 are all ones. 0xFFFF0010 is skipped; 1234 is stored as
        // 123.4.
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        // A speed with bit 15 set is left unset; otherwise hundredths are converted, so 250
        // becomes 2.5.
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }

        // Same bits 16 to 31 test as calories; a value that passes is cast to int before storing.
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }

        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        // The first column of row 0 is the first time stamp, and each later row closes a segment
        // that starts at the previous stamp. Stamps 100, 160, 200 and 260 give segments 100 to
        // 160, 160 to 200 and 200 to 260. A table with zero or one row yields no segments.
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    // The type alternates with the row index: rows 1, 3, 5 give type 1 and rows 2,
                    // 4 give type 0.
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same skeleton and bit tests as fillFootballData, except the steps field is parsed once and
     * reused.
     */
    private static void fillGamingData(GamingData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);
        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        // Steps with bits 16 to 23 all set are left unset.
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        // Calories with bits 16 to 31 all set are left unset; 300 is stored as 30.0.
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance=parseLong(ParseUtil.getValue(message, parent, "distance"));
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        // Pause stamps are chained into alternating segments exactly as in fillFootballData.
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * The type is always set to 1, whatever the message holds. Field mapping: remindDelay becomes
     * the ring count, remindType the vibration mode through toVibrationMode, remindTime the
     * duration, remindStrengthA the interval and remindStrengthB the repeat count.
     */
    private static void fillCallingRemind(CallingRemind callingRemind, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        callingRemind.setType(1);
        String remindSwitch = ParseUtil.getValue(message, parent, "remindSwitch");
        callingRemind.setEnabled(isOne(remindSwitch));

        callingRemind.setRingCount(parseInt(ParseUtil.getValue(message, parent, "remindDelay")));
        callingRemind.setVibrationMode(toVibrationMode((parseInt(ParseUtil.getValue(message, parent, "remindType")))));
        callingRemind.setVibrateDuration(parseInt(ParseUtil.getValue(message, parent, "remindTime")));

        callingRemind.setVibrateInterval(parseInt(ParseUtil.getValue(message, parent, "remindStrengthA")));
        callingRemind.setVibrateRepeat(parseInt(ParseUtil.getValue(message, parent, "remindStrengthB")));
    }

    /**
     * Same pause and segment handling as the sport fillers, but totals are stored without any bit
     * test: calories in tenths, so 456 becomes 45.6, and speeds in hundredths, so 120 becomes 1.2.
     * Segments are HealthWalkingSegment objects.
     */
    private static void fillHealthWalking(HealthWalkingData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        // The pause count passed to skip above must be applied before this table read.
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setWalkingTime(parseInt(ParseUtil.getValue(message, parent, "healthWalkingTime")));
        measurement.setSteps(parseInt(ParseUtil.getValue(message, parent, "steps")));
        measurement.setCalories(parseFloat(ParseUtil.getValue(message, parent, "calories")) * 0.1f);
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        measurement.setMaxSpeed(parseInt(ParseUtil.getValue(message, parent, "maxSpeed")) * 0.01f);
        measurement.setAvgSpeed(parseInt(ParseUtil.getValue(message, parent, "avgSpeed")) * 0.01f);
        measurement.setDistance(parseInt(ParseUtil.getValue(message, parent, "distance")));
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    HealthWalkingSegment pauseTime = new HealthWalkingSegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }

    }

    /**
     * Nothing is set unless the "cmd" field is non-empty. The data type is 1 when cmd is "73" in
     * any letter case and 0 otherwise; utc, deltaUtc, remainCount and ids follow, and the first
     * column of each table row is appended as an int value in row order.
     */
    private static void fillNotZippingCmd(NotZippingCmdData commond, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        if (isNotEmpty(cmd)) {
            boolean isHeartRate = "73".equalsIgnoreCase(cmd);
            // No skip is called before this table read, so the row count comes from the layout
            // itself.
            String[][] table = ParseUtil.getTable(message, parent);
            commond.setDataType(isHeartRate ? 1 : 0);
            commond.setUtc(parseLong(ParseUtil.getValue(message, parent, "utc")));
            commond.setDeltaUtc(parseInt(ParseUtil.getValue(message, parent, "deltaUtc")));
            commond.setRemainCount(parseInt(ParseUtil.getValue(message, parent, "remainCount")));
            commond.setDeviceId(deviceInfo.getDeviceId());
            commond.setBroadcastId(deviceInfo.getBroadcastId());
            if (table != null) {
                for (String[] row : table) {
                    commond.addValue(parseInt(row[0]));
                }
            }
        }
    }

    /**
     * Runs only when the "cmd" field is non-empty; otherwise not even the ids are set. Each of the
     * three range values is doubled, so 45 is stored as 90.
     */
    private static void fillHeartRateStatistics(HeartRateStatisticsData measurement, String message,
            ParseNode parent, LsDeviceInfo deviceInfo) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        if (isNotEmpty(cmd)) {
            ConfigLoader configLoader = new ConfigLoader();

            String[][] table = ParseUtil.getTable(message, parent);
            measurement.setUtc(parseLong(ParseUtil.getValue(message, parent, "utc")));
            measurement.setHeartRateRange1(parseInt(ParseUtil.getValue(message, parent, "heartRateRange1")) * 2);
            measurement.setHeartRateRange2(parseInt(ParseUtil.getValue(message, parent, "heartRateRange2")) * 2);
            measurement.setHeartRateRange3(parseInt(ParseUtil.getValue(message, parent, "heartRateRange3")) * 2);
            measurement.setDeviceId(deviceInfo.getDeviceId());
            measurement.setBroadcastId(deviceInfo.getBroadcastId());
        }
    }

    /**
     * The ids are set unconditionally, whatever the "cmd" field holds. The currentUploadingCount
     * field is stored as the upload count and also passed to skip before the table read, so each
     * row then gives an interval in column 0 and a beat in column 1.
     */
    private static void fillHeartBeatData(HeartBeatData heartBeat, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        heartBeat.setDeviceId(deviceInfo.getDeviceId());
        heartBeat.setBroadcastId(deviceInfo.getBroadcastId());
        heartBeat.setFlag(parseInt((ParseUtil.getValue(message, parent, "flag"))));
        heartBeat.setUtc(parseLong(ParseUtil.getValue(message, parent, "utc")));
        heartBeat.setRemainCount(parseInt(ParseUtil.getValue(message, parent, "remainCount")));
        int nextLength = parseInt(ParseUtil.getValue(message, parent, "currentUploadingCount"));
        heartBeat.setUploadCount(nextLength);
        // skip must run before getTable for the table to reflect the uploading count.
        parent.skip(nextLength);
        String[][] heartBeatTable = ParseUtil.getTable(message, parent);
        if (heartBeatTable != null) {
            int length = heartBeatTable.length;
            for (int i = 0; i < length; i++) {
                int interval = parseInt(heartBeatTable[i][0]);
                int beat = parseInt(heartBeatTable[i][1]);
                heartBeat.addItem(new HeartBeatItem(interval, beat));
            }
        }
    }

    /**
     * Runs only when the "cmd" field is non-empty. cmd is upper-cased and compared with 80, C7, CC
     * and 98; for those commands the heart-rate fields are not read at all and the time zone is
     * derived differently.
     */
    private static void fillDeviceInfo(DeviceInfo info, String message,
            ParseNode parent) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        if (isNotEmpty(cmd)) {
            boolean isNoHeartRate = cmd.toUpperCase(Locale.getDefault()).matches("(80)|(C7)|(CC)|(98)");

            info.setMac(ParseUtil.getValue(message, parent, "mac"));
            info.setModel(ParseUtil.getValue(message, parent, "model"));
            info.setSoftwareVersion(ParseUtil.getValue(message, parent, "softwareVersion"));
            info.setHardwareVersion(ParseUtil.getValue(message, parent, "hardwareVersion"));

            // The time zone field is read before the branch because both branches use it.
            String timezone = ParseUtil.getValue(message, parent, "currentTimeZone");
            if (!isNoHeartRate) {
                String heartRateMeasurementFlag = ParseUtil.getValue(message, parent,
                        "heartRateCheckingFlag");
                // With flag 2 the checking value is taken from characters 44 to 51 of the message
                // itself, read as eight hex digits, turned into four bytes and then an int,
                // bypassing the layout, so the message must be at least 52 characters long. Any
                // other flag value is treated as an enabled switch plus start and end times.
                if (parseInt(heartRateMeasurementFlag) == 2) {
                    info.setHeartRateCheckingValue(ByteUtils.bytesToInt(ByteUtils.hexToBytes(message.substring(44, 52))));
                } else {
                    info.setHeartRateCheckingEnabled(isOne(heartRateMeasurementFlag));
                    info.setHeartRateCheckingStart(ParseUtil.getValue(message, parent, "startTimeOfCheckingHeartRate"));
                    info.setHeartRateCheckingEnd(ParseUtil.getValue(message, parent, "endTimeOfCheckingHeartRate"));
                }
                // The raw time zone text goes straight to IntCodec.toTimeZone on this branch.
                info.setTimeZone(IntCodec.toTimeZone(timezone));
            } else if (timezone != null) {
                info.setHeartRateCheckingEnabled(false);
                int hourTen = Integer.parseInt(timezone, 16);
                info.setTimeZone(IntCodec.toTimeZone(Integer.toHexString(hourTen * 4 + 48)));
            }
        }
    }

    /**
     * Unlike the command variant, this runs without checking any "cmd" field and always sets the
     * ids. The first column of each table row is appended as an int in row order, with no skip
     * before the table read.
     */
    private static void fillNotZippingData(NotZippingData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        String[][] table = ParseUtil.getTable(message, parent);
        long utc = parseLong(ParseUtil.getValue(message, parent, "utc"));
        measurement.setUtc(utc);
        measurement.setDeltaUtc(parseInt(ParseUtil.getValue(message, parent, "deltaUtc")));
        measurement.setRemainCount(parseInt(ParseUtil.getValue(message, parent, "remainCount")));
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (table != null) {
            for (String[] row : table) {
                measurement.addValue(parseInt(row[0]));
            }
        }
    }

    /**
     * Runs only when the "cmd" field is non-empty. The currentUploadingCount is passed to skip
     * before the table read and also stored as the upload count; each row's first column is stored
     * in tenths, so 57 becomes 5.7.
     */
    private static void fillCalorieData(CalorieData calorieData, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        if (isNotEmpty(cmd)) {
            ConfigLoader configLoader = new ConfigLoader();
            int nextLength = parseInt(ParseUtil.getValue(message, parent, "currentUploadingCount"));
            parent.skip(nextLength);
            String[][] table = ParseUtil.getTable(message, parent);
            calorieData.setUtc(parseLong(ParseUtil.getValue(message, parent, "utc")));
            calorieData.setDeltaUtc(parseInt(ParseUtil.getValue(message, parent, "deltaUtc")));
            calorieData.setRemainCount(parseInt(ParseUtil.getValue(message, parent, "remainCount")));
            calorieData.setDeviceId(deviceInfo.getDeviceId());
            calorieData.setBroadcastId(deviceInfo.getBroadcastId());
            calorieData.setUploadCount(nextLength);
            if (table != null) {
                for (String[] row : table) {
                    calorieData.addCalories(parseInt(row[0]) * 0.1f);
                }
            }
        }
    }

    /**
     * Same pause and segment handling as the sport fillers, with no bit tests on totals. Calories
     * are stored unscaled here, while fillRunningStatusSpeed and fillRunningStatusFitness multiply
     * them by 0.1; pitch fields replace the speed and distance fields of those variants.
     */
    private static void fillRunningStatus(RunningStatus measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setRunningTime(parseInt(ParseUtil.getValue(message, parent, "runningTime")));
        measurement.setSteps(parseInt(ParseUtil.getValue(message, parent, "steps")));
        measurement.setCalories(parseFloat(ParseUtil.getValue(message, parent, "calories")));
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        measurement.setMaxPitch(parseInt(ParseUtil.getValue(message, parent, "maxPitch")));
        measurement.setAvgPitch(parseInt(ParseUtil.getValue(message, parent, "avgPitch")));
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        // Segments are RunningSegment objects built from consecutive pause stamps with alternating
        // type, as in fillFootballData.
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    RunningSegment pauseTime = new RunningSegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }

        }
    }

    /**
     * Start and end go through the int helper and are then widened to long, so a value above
     * Integer.MAX_VALUE fails to parse and becomes 0. Total calories are stored in tenths: 1500
     * becomes 150.0.
     */
    private static void fillSwimmingData(SwimmingData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        measurement.setStartUtc((long) parseInt(ParseUtil.getValue(message, parent, "startUtc")));
        measurement.setEndUtc((long) parseInt(ParseUtil.getValue(message, parent, "endUtc")));
        measurement.setTotalTime(parseInt(ParseUtil.getValue(message, parent, "totalTime")));
        measurement.setLaps(parseInt(ParseUtil.getValue(message, parent, "laps")));
        measurement.setTotalCalories(parseInt(ParseUtil.getValue(message, parent, "totalCalories")) * 0.1f);
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
    }

    /**
     * Same skeleton and bit tests as fillGamingData: steps are skipped when bits 16 to 23 are all
     * ones, calories and distance when bits 16 to 31 are, and speeds when bit 15 is set.
     */
    private static void fillVolleyballData(VolleyballData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        // Segments alternate type 1 and 0 starting from row 1, as in fillFootballData.
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same skeleton and bit tests as fillGamingData, filling a YogaData record.
     */
    private static void fillYogaData(YogaData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        // Bit 15 set leaves the speed unset; 75 would be stored as 0.75.
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same skeleton and bit tests as fillGamingData, filling a PingPongData record.
     */
    private static void fillPingPongData(PingPongData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        // Distance is kept only when bits 16 to 31 are not all ones, then cast to int.
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same skeleton and bit tests as fillGamingData, filling a BadmintonData record.
     */
    private static void fillBadmintonData(BadmintonData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        // Calories go through the long helper, so text that is not a whole number throws
        // NumberFormatException instead of becoming 0.
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same skeleton and bit tests as fillGamingData, filling a BasketballData record; the raw
     * message is written to standard error first.
     */
    private static void fillBasketballData(BasketballData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        System.err.println("rawData:" + message);
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;

        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);
        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Device and broadcast ids are set first. Bit 2 of the flag picks the unit: flag 4 or 5 gives
     * (flag >> 2) & 1 = 1 and MOL_PER_L, while flags 0 to 3 give 0 and keep KG_PER_L. The utc goes
     * through the int helper, so a value above Integer.MAX_VALUE becomes 0, and the concentration
     * is stored as parsed.
     */
    private static void fillGlucoseData(GlucoseData glucoseData, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        ((DeviceMeasure) glucoseData).setBroadcastId(deviceInfo.getBroadcastId());
        glucoseData.setDeviceId(deviceInfo.getDeviceId());

        int flag = parseInt(ParseUtil.getValue(message, parent, "flag"));
        System.err.println("flag:" + flag);
        int unitByte = (flag >> 2) & 1;
        ConcentrationUnit unit = ConcentrationUnit.KG_PER_L;
        System.err.println("unitByte:" + unitByte);
        if (unitByte == 1) {
            unit = ConcentrationUnit.MOL_PER_L;
        }
        int utc = parseInt(ParseUtil.getValue(message, parent, "utc"));
        float glucoseConcentration = parseFloat(ParseUtil.getValue(message, parent, "glucoseConcentration"));

        glucoseData.setUtc(utc);
        glucoseData.setUnit(unit);
        glucoseData.setConcentration(glucoseConcentration);

    }

    /**
     * The time gap is fixed at 20 for every record. utc, battery voltage and remaining count come
     * from named fields, and each table row is expanded into one or more step entries appended in
     * row order.
     */
    private static void fillTwentySecondSteps(PedometerStepBatching measurement, String message,
            ParseNode parent) {
        String[][] table = ParseUtil.getTable(message, parent);
        measurement.setTimeGap(20);
        measurement.setUtc(parseLong(ParseUtil.getValue(message, parent, "utc")));
        measurement.setBatteryVoltage(parseFloat(ParseUtil.getValue(message, parent, "batteryVoltage")));
        measurement.setRemainCount(parseInt(ParseUtil.getValue(message, parent, "remainCount")));
        if (table != null) {
            int length = table.length;
            for (int i = 0; i < length; i++) {
                // Column 0 holds "steps,flag". "12,1" with column 1 holding "3" adds 12 three
                // times; "7,0" adds 7 once. Without a comma the steps substring has an end of -1
                // and throws StringIndexOutOfBoundsException.
                int repeatFlag = parseInt(table[i][0].substring(table[i][0].indexOf(",") + 1));
                int steps = parseInt(table[i][0].substring(0, table[i][0].indexOf(",")));
                // with the flag set, the second column tells how often the value repeats
                int repeatCount = repeatFlag == 1 ? parseInt(table[i][1]) : 1;
                for (int j = 0; j < repeatCount; j++) {
                    measurement.addStep(steps);
                }
            }
        }
    }

    /**
     * Start and end are parsed as floats. The target state picks both the enum value and the width
     * of the weekTarget field: 2 for steps and 4 for calories, distance and exercise amount.
     */
    private static void fillUserInfo(PedometerUserInfo measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        measurement.setStartUtc(parseFloat(ParseUtil.getValue(message, parent, "startUtc")));
        measurement.setEndUtc(parseFloat(ParseUtil.getValue(message, parent, "endUtc")));
        int targetLength = 4;
        int targetState = parseInt(ParseUtil.getValue(message, parent, "targetState"));
        switch (targetState) {
            case 1:
                measurement.setTargetState(TargetState.STEP);
                targetLength = 2;
                break;
            case 2:
                measurement.setTargetState(TargetState.CALORIES_KAL);
                break;
            case 3:
                measurement.setTargetState(TargetState.DISTANCE_M);
                break;
            case 4:
                measurement.setTargetState(TargetState.EXERCISE_AMOUNT);
                break;
            default:
                break;
        }
        // The width must be set before weekTarget is read, since the read that follows depends on
        // it. For a state outside 1 to 4 the width is still set to 4, but no target state or week
        // target is stored.
        parent.setFieldLength("weekTarget", targetLength);
        switch (targetState) {
            case 1:
                measurement.setWeekTargetSteps(parseInt(ParseUtil.getValue(message, parent, "weekTarget")));
                break;
            case 2:
                measurement.setWeekTargetCalories(parseFloat(ParseUtil.getValue(message, parent, "weekTarget")));
                break;
            case 3:
                measurement.setWeekTargetDistance(parseFloat(ParseUtil.getValue(message, parent, "weekTarget")));
                break;
            case 4:
                measurement.setWeekTargetExerciseAmount(parseFloat(ParseUtil.getValue(message, parent, "weekTarget")));
                break;
            default:
                break;
        }
    }

    /**
     * Runs only when the "cmd" field is non-empty, and the node passed in is used only for that
     * read. For commands 83 and CE every later read uses the "pedometerSleepData" layout; for any
     * other command it uses a fresh "upZippingData" node moved by -10 with moveOffset, from which
     * deltaUtc is also read.
     */
    private static void fillUpZippingData(PedometerSleepData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        if (isNotEmpty(cmd)) {
            ConfigLoader configLoader = new ConfigLoader();
            ParseNode node;
            // commands 83 and CE use the sleep data layout
            if (cmd.toUpperCase(Locale.getDefault()).matches("(83)|(CE)")) {
                node = configLoader.getNode("pedometerSleepData");
            } else {
                node = configLoader.getNode("upZippingData");
                // moveOffset is applied before any field is read from this node, so deltaUtc, the
                // count, the table, utc and remainCount all go through the moved node.
                node.moveOffset(-10);
                measurement.setDeltaUtc(parseInt(ParseUtil.getValue(message, node, "deltaUtc")));
            }
            // The count is read from the same node it is passed to skip on, and the skip must
            // precede getTable; each row's first column is then added as a sleep value.
            node.skip(parseInt(ParseUtil.getValue(message, node, "currentUploadingCount")));
            String[][] table = ParseUtil.getTable(message, node);
            measurement.setUtc(parseLong(ParseUtil.getValue(message, node, "utc")));
            measurement.setRemainCount(parseInt(ParseUtil.getValue(message, node, "remainCount")));
            measurement.setDeviceId(deviceInfo.getDeviceId());
            measurement.setBroadcastId(deviceInfo.getBroadcastId());
            if (table != null) {
                for (String[] row : table) {
                    measurement.addSleep(parseInt(row[0]));
                }
            }
        }
    }

    /**
     * Same skeleton and bit tests as fillGamingData, filling a BodyBuildingData record; the pause
     * count is read before the raw message is written to standard error.
     */
    private static void fillBodyBuildingData(BodyBuildingData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        System.err.println("rawData:" + message);
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;

        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        if ((steps & 0x00FF0000) != 0x00FF0000) {
            measurement.setSteps(steps);
        }
        long calories = parseLong(ParseUtil.getValue(message, parent, "calories"));
        if ((int) (calories & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000) {
            measurement.setCalories(calories * 0.1f);
        }
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        if ((maxSpeed & 0x8000) != 0x8000) {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if ((avgSpeed & 0x8000) != 0x8000) {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        long distance = parseLong(ParseUtil.getValue(message, parent, "distance")) ;
        if((int) (distance & 0xFFFFFFFFFFFF0000L) != 0xFFFF0000){
            measurement.setDistance((int)distance);
        }
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same pause and segment handling as the sport fillers, but totals are stored without bit
     * tests: calories in tenths, speeds in hundredths so 2350 becomes 23.5, and distance as a
     * plain int. No steps field is read.
     */
    private static void fillCyclingData(CyclingData measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setTime(parseInt(ParseUtil.getValue(message, parent, "time")));
        measurement.setCalories(parseFloat(ParseUtil.getValue(message, parent, "calories")) * 0.1f);
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        measurement.setMaxSpeed(parseInt(ParseUtil.getValue(message, parent, "maxSpeed")) * 0.01f);
        measurement.setAvgSpeed(parseInt(ParseUtil.getValue(message, parent, "avgSpeed")) * 0.01f);
        measurement.setDistance(parseInt(ParseUtil.getValue(message, parent, "distance")));
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    ActivitySegment pauseTime = new ActivitySegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Runs only when the "cmd" field is non-empty. Follows the same order as fillCalorieData: the
     * uploading count is passed to skip before the table read and stored on the record, but pace
     * values are stored as plain ints without scaling.
     */
    private static void fillSportPace(PedometerSportsPace measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        String cmd = ParseUtil.getValue(message, parent, "cmd");
        if (isNotEmpty(cmd)) {
            ConfigLoader configLoader = new ConfigLoader();
            int nextLength = parseInt(ParseUtil.getValue(message, parent, "currentUploadingCount"));
            parent.skip(nextLength);
            String[][] table = ParseUtil.getTable(message, parent);
            measurement.setUtc(parseLong(ParseUtil.getValue(message, parent, "utc")));
            measurement.setDeltaUtc(parseInt(ParseUtil.getValue(message, parent, "deltaUtc")));
            measurement.setRemainCount(parseInt(ParseUtil.getValue(message, parent, "remainCount")));
            measurement.setDeviceId(deviceInfo.getDeviceId());
            measurement.setBroadcastId(deviceInfo.getBroadcastId());
            measurement.setCurrentUploadingCount(nextLength);
            if (table != null) {
                for (String[] row : table) {
                    measurement.addPace(parseInt(row[0]));
                }
            }
        }
    }

    /**
     * Entry point for messages that yield a list of records, one per table row. The result is
     * never null: unlisted classes, an empty "cmd" field or a null table all give an empty list.
     * Instantiation exceptions are caught and return the rows built so far, while parse exceptions
     * such as NumberFormatException from parseFloat propagate.
     */
    public static List parseList(Class clazz, DeviceMessage deviceMessage) {
        LsDeviceInfo deviceInfo = deviceMessage.getDeviceInfo();
        String message = (String) deviceMessage.getData();
        List list = new ArrayList();
        ConfigLoader configLoader = new ConfigLoader();
        try {
            if (clazz == PedometerPerTime.class) {
                ParseNode parent = configLoader.getNode("pedometerMeasurementPerTime");
                String[][] rawData = ParseUtil.getTable(message, parent);
                String cmd = ParseUtil.getValue(message, parent, "cmd");
                // dataType is 1 when cmd is "57" in any letter case and 0 otherwise.
                boolean noCompressed = "57".equalsIgnoreCase(cmd);
                if (rawData != null && isNotEmpty(cmd)) {
                    int length = rawData.length;
                    for (int i = 0; i < length; i++) {
                        // Per-time rows are parsed here with eight fixed columns, 0 to 7, without
                        // fillPedometerData, so no device ids or battery percentage are set on
                        // these records.
                        PedometerPerTime record = (PedometerPerTime) clazz.newInstance();
                        record.setDataType(noCompressed ? 1 : 0);
                        record.setSteps(parseInt(rawData[i][0]));
                        record.setUtc(parseLong(rawData[i][1]));
                        record.setExerciseAmount(parseFloat(rawData[i][2]));
                        record.setCalories(parseFloat(rawData[i][3]));
                        record.setIntensityLevel(parseInt(rawData[i][4]));
                        record.setSleepStatus(parseInt(rawData[i][5]));
                        // The status column follows the same rule as in fillPedometerData and
                        // needs at least two commas.
                        record.setFirstStatus(parseInt(rawData[i][6].substring(0, rawData[i][6].indexOf(","))));
                        record.setSecondStatus(parseInt(rawData[i][6].substring(rawData[i][6].indexOf(",") + 1,
                                rawData[i][6].lastIndexOf(","))));
                        record.setThirdStatus(parseInt(rawData[i][6].substring(rawData[i][6].lastIndexOf(",") + 1)));
                        record.setBatteryVoltage(parseFloat(rawData[i][7]));
                        list.add(record);
                    }
                }
            } else if (clazz == PedometerData.class) {
                ParseNode parent = configLoader.getNode("pedometerMeasurementPerTime");
                String cmd = ParseUtil.getValue(message, parent, "cmd");
                if (isNotEmpty(cmd)) {
                    // The "cmd" field is always read through the per-time layout; only for 8B or
                    // C9 is the table then read with the "pedometerMeasurementDetail" layout.
                    if (cmd.toUpperCase(Locale.getDefault()).matches("(8B)|(C9)")) {
                        parent = configLoader.getNode("pedometerMeasurementDetail");
                    }
                    String[][] rawData = ParseUtil.getTable(message, parent);
                    if (rawData != null) {
                        int length = rawData.length;
                        for (int i = 0; i < length; i++) {
                            PedometerData record = (PedometerData) clazz.newInstance();
                            // Each row goes through fillPedometerData, where its column count
                            // decides whether reading starts at column 0 or column 2.
                            fillPedometerData(record, rawData[i], deviceInfo);
                            list.add(record);
                        }
                    }
                }
            }
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Same pause and segment handling as fillRunningStatus, but with calories in tenths, speeds in
     * hundredths and distance as a plain int, and with no bit tests, so every total is always
     * stored.
     */
    private static void fillRunningStatusSpeed(RunningStatus measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setRunningTime(parseInt(ParseUtil.getValue(message, parent, "runningTime")));
        measurement.setSteps(parseInt(ParseUtil.getValue(message, parent, "steps")));
        measurement.setCalories(parseFloat(ParseUtil.getValue(message, parent, "calories")) * 0.1f);
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        measurement.setMaxSpeed(parseInt(ParseUtil.getValue(message, parent, "maxSpeed")) * 0.01f);
        measurement.setAvgSpeed(parseInt(ParseUtil.getValue(message, parent, "avgSpeed")) * 0.01f);
        measurement.setDistance(parseInt(ParseUtil.getValue(message, parent, "distance")));
        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    RunningSegment pauseTime = new RunningSegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }

    /**
     * Same fields and scaling as fillRunningStatusSpeed, but the out-of-range values checked below
     * are replaced by 0 instead of being stored or left unset.
     */
    private static void fillRunningStatusFitness(RunningStatus measurement, String message, ParseNode parent,
            LsDeviceInfo deviceInfo) {
        final int pausTimes = parseInt(ParseUtil.getValue(message, parent, "pauseTimes"));
        // A count of exactly -1 returns before any field or id is set.
        if (pausTimes == -1)
            return;
        parent.skip(pausTimes * 2);
        String[][] pauseTimeTable = ParseUtil.getTable(message, parent);

        measurement.setRunningTime(parseInt(ParseUtil.getValue(message, parent, "runningTime")));
        int steps = parseInt(ParseUtil.getValue(message, parent, "steps"));
        // This compares the whole value rather than masking bits: 16711680 (0x00FF0000) or more
        // becomes 0, while 9000 is kept.
        if (steps >= 0x00FF0000) {
            steps = 0;
        }
        measurement.setSteps(steps);
        measurement.setCalories(parseFloat(ParseUtil.getValue(message, parent, "calories")) * 0.1f);
        measurement.setMaxHeartRate(parseInt(ParseUtil.getValue(message, parent, "maxHR")));
        measurement.setAvgHeartRate(parseInt(ParseUtil.getValue(message, parent, "avgHR")));
        int maxSpeed = parseInt(ParseUtil.getValue(message, parent, "maxSpeed"));
        // Only exactly 65535 is replaced by 0; 65534 is still scaled and stored as 655.34.
        if (maxSpeed == 65535) {
            measurement.setMaxSpeed(0.0f);
        } else {
            measurement.setMaxSpeed(maxSpeed * 0.01f);
        }
        int avgSpeed = parseInt(ParseUtil.getValue(message, parent, "avgSpeed"));
        if (avgSpeed == 65535) {
            measurement.setAvgSpeed(0.0f);
        } else {
            measurement.setAvgSpeed(avgSpeed * 0.01f);
        }
        int distance = parseInt(ParseUtil.getValue(message, parent, "distance"));
        // The int helper turns text above Integer.MAX_VALUE into 0, so only a negative field value
        // can have all of bits 16 to 31 set here and be replaced by 0.
        if ((distance & 0xFFFF0000) == 0xFFFF0000) {
            measurement.setDistance(0);
        } else {
            measurement.setDistance(distance);
        }

        measurement.setDeviceId(deviceInfo.getDeviceId());
        measurement.setBroadcastId(deviceInfo.getBroadcastId());
        // Pause stamps become alternating RunningSegment entries, as in fillRunningStatus.
        if (pauseTimeTable != null) {
            int length = pauseTimeTable.length;
            if (length > 0) {
                long pausetimeUtc = parseLong(pauseTimeTable[0][0]);
                for (int i = 1; i < length; i++) {
                    long startTime = pausetimeUtc;
                    long endTime = parseLong(pauseTimeTable[i][0]);
                    RunningSegment pauseTime = new RunningSegment();
                    pauseTime.setStartUtc(startTime);
                    pauseTime.setEndUtc(endTime);
                    pauseTime.setType(i % 2);
                    measurement.addSegment(pauseTime);
                    pausetimeUtc = endTime;
                }
            }
        }
    }
}
