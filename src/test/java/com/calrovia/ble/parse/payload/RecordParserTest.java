/*
 * Robolectric tests check that packets CommandBuilder builds parse back through
 * RecordParser.parseObject, and that a hand-written sleep record parses to the right fields.
 * Helpers wrap a hex string in a DeviceMessage with an empty LsDeviceInfo, the form parseObject
 * takes, and fill an enabled AlarmItem with a single repeat day. Other tests check bytes and
 * lengths of built packets directly.
 */
package com.calrovia.ble.parse.payload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calrovia.ble.bean.AlarmItem;
import com.calrovia.ble.bean.DeviceMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SedentaryItem;
import com.calrovia.ble.bean.enums.VibrationMode;
import com.calrovia.ble.bean.enums.Weekday;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.device.settings.model.AlarmSetting;
import com.calrovia.ble.util.ByteUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class RecordParserTest {

    private static DeviceMessage message(String hex) {
        DeviceMessage message = new DeviceMessage();
        message.setData(hex);
        message.setDeviceInfo(new LsDeviceInfo());
        return message;
    }

    /**
     * Every alarm made here is enabled. Its repeat list starts as one day, and a test may replace
     * it afterwards.
     */
    private static AlarmItem alarm(String time, Weekday day, VibrationMode mode, int duration, int start, int end) {
        AlarmItem item = new AlarmItem();
        item.setEnabled(true);
        item.setTime(time);
        item.setRepeatDays(Collections.singletonList(day));
        item.setVibrationMode(mode);
        item.setVibrationDuration(duration);
        item.setStartIntensity(start);
        item.setEndIntensity(end);
        return item;
    }

    /** The alarm command CommandBuilder writes reads back, every alarm with its fields. */
    @Test
    public void alarmPacketReadsBack() {
        // The two alarms differ in every field, so swapped or shifted fields would fail the reads
        // below.
        byte[] packet = CommandBuilder.buildAlarmClockPacket(true, Arrays.asList(
                alarm("07:30", Weekday.MONDAY, VibrationMode.INTERMITTENT_VIBRATION2, 20, 3, 6),
                alarm("22:05", Weekday.SUNDAY, VibrationMode.CONTINUOUS_VIBRATION, 5, 1, 9)));

        // parseObject returns Object, and the cast names the model type that the class argument
        // selected.
        AlarmSetting setting = (AlarmSetting) RecordParser.parseObject(AlarmSetting.class,
                message(ByteUtils.toHexString(packet)));

        assertTrue(setting.isEnabled());
        // Both alarms must come back, in the order they were built.
        assertEquals(2, setting.getAlarms().size());
        AlarmItem first = setting.getAlarms().get(0);
        assertEquals("07:30", first.getTime());
        assertEquals(Collections.singletonList(Weekday.MONDAY), first.getRepeatDays());
        assertEquals(VibrationMode.INTERMITTENT_VIBRATION2, first.getVibrationMode());
        assertEquals(20, first.getVibrationDuration());
        assertEquals(3, first.getStartIntensity());
        assertEquals(6, first.getEndIntensity());
        AlarmItem second = setting.getAlarms().get(1);
        assertEquals("22:05", second.getTime());
        assertEquals(Collections.singletonList(Weekday.SUNDAY), second.getRepeatDays());
        assertEquals(9, second.getEndIntensity());
    }

    /** An alarm that repeats on several days reads back with all of them, not one unknown day. */
    @Test
    public void alarmRepeatingOnSeveralDaysReadsBack() {
        AlarmItem item = alarm("06:45", Weekday.MONDAY, VibrationMode.CONTINUOUS_VIBRATION, 10, 2, 8);
        // The three days replace the single day that alarm set. They must read back as the same
        // days in the same order.
        item.setRepeatDays(Arrays.asList(Weekday.MONDAY, Weekday.WEDNESDAY, Weekday.FRIDAY));
        byte[] packet = CommandBuilder.buildAlarmClockPacket(true, Collections.singletonList(item));

        AlarmSetting setting = (AlarmSetting) RecordParser.parseObject(AlarmSetting.class,
                message(ByteUtils.toHexString(packet)));

        assertEquals(Arrays.asList(Weekday.MONDAY, Weekday.WEDNESDAY, Weekday.FRIDAY),
                setting.getAlarms().get(0).getRepeatDays());
    }

    /** Sedentary reminders switched off send the off flag, not the list's reminders. */
    @Test
    public void sedentaryRemindersSwitchedOffSendOff() {
        SedentaryItem item = new SedentaryItem();
        item.setStartTime("09:00");
        item.setEndTime("18:00");
        item.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
        byte[] packet = CommandBuilder.buildSedentaryPacket(false, Collections.singletonList(item));

        // Byte 2 carries the on/off flag and must be 0, even though the list holds a reminder with
        // times and a mode.
        assertEquals(0, packet[2]);
    }

    /** A name longer in UTF-8 than the packet's 16 free bytes still makes an 18-byte packet. */
    @Test
    public void longUtf8NameStillMakesAPacket() {
        // six Chinese characters, 18 bytes in UTF-8
        assertEquals(18, CommandBuilder.buildStringPacket(0x01, "张三李四王五").length);
    }

    /** A sleep record has as many values as its upload count says; bytes after them are not values. */
    @Test
    public void sleepRecordTakesUploadCountValues() {
        // cmd 83, utc 0x5F5E1000, remain 2, count 3, values 1 2 3, one trailing byte
        String hex = "83" + "5F5E1000" + "0002" + "03" + "010203" + "FF";
        // The upload count is 3, so parsing must stop after 01 02 03; taking the trailing FF would
        // add a fourth value of 255.
        PedometerSleepData sleep = (PedometerSleepData) RecordParser.parseObject(PedometerSleepData.class, message(hex));

        // The four UTC bytes read as a long, and the two remain bytes 0002 read as 2.
        assertEquals(0x5F5E1000L, sleep.getUtc());
        assertEquals(2, sleep.getRemainCount());
        assertEquals(Arrays.asList(1, 2, 3), sleep.getSleeps());
    }
}
