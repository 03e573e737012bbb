/*
 * Builds the write commands for an appointment reminder by appending to the base reminder's
 * tag-length-value commands. The appointment time goes under tag 0xA4 only when positive. The
 * location goes under tag 0xA5 only when non-empty, split through ReminderPacker.split when it
 * exceeds 103 bytes.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.util.ByteUtils;

import java.util.List;

/** 预约提醒设置 */
public class AppointmentReminder extends ReminderBase {
    /** 开始时间 */
    private long appointTime;

    /** 活动地点 */
    private String location;

    /**
     * Sets the type to Appointment, which the base header places in the high nibble of its fourth
     * byte.
     */
    public AppointmentReminder(long appointTime) {
        super(ReminderType.Appointment);
        this.setAppointTime(appointTime);
    }

    public void setAppointTime(long appointTime) {
        this.appointTime = appointTime;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getAppointTime() {
        return this.appointTime;
    }

    public String getLocation() {
        return this.location;
    }

    @Override
    public List buildCommands() {
        // The base method starts a fresh list on each call, so adding to it here never stacks up
        // commands from earlier calls.
        List list = super.buildCommands();
        if (this.appointTime > 0L) {
            // Long.toHexString drops leading zeros, so the value length varies with the time; the
            // length byte records how many bytes ByteUtils.hexToBytes produced.
            String rc = Long.toHexString(this.appointTime);
            byte[] rs = ByteUtils.hexToBytes(rc);
            byte[] rb = new byte[rs.length + 2];
            rb[0] = (byte) ReminderBase.TAG_RESERVED_164;
            rb[1] = (byte) rs.length;
            System.arraycopy(rs, 0, rb, 2, rs.length);

            // The key uses getCommandId(), which is 0xB4 for reminders, so this command is keyed
            // "B4[1]" rather than by its 0xA4 tag.
            String key = String.format("%02X[%d]", getCommandId(), 1);
            ReminderCommand cmd = new ReminderCommand(key, rb);
            list.add(cmd);
        }

        if (this.location != null && location.length() > 0) {
            byte[] bs = null;
            bs = this.toBytes(this.location);
            // Text over 103 UTF-8 bytes goes out as several A5 commands keyed A5[1], A5[2] and so
            // on in split order; shorter text gives the single command A5[1].
            if (bs != null && bs.length > ReminderBase.MAX_CHUNK_LENGTH) {
                int idx = 1;
                List<byte[]> fs = ReminderPacker.split(bs, ReminderBase.MAX_CHUNK_LENGTH);
                for (byte[] f : fs) {
                    int cmdId = ReminderBase.TAG_CONTENT_165;
                    byte[] rb = new byte[f.length + 2];
                    rb[0] = (byte) cmdId;
                    rb[1] = (byte) f.length;
                    System.arraycopy(f, 0, rb, 2, f.length);

                    String key = String.format("%02X[%d]", cmdId, idx);
                    ReminderCommand cmd = new ReminderCommand(key, rb);
                    list.add(cmd);

                    idx++;
                }
            } else {
                int cmdId = ReminderBase.TAG_CONTENT_165;
                byte[] rb = new byte[bs.length + 2];
                rb[0] = (byte) cmdId;
                rb[1] = (byte) bs.length;
                System.arraycopy(bs, 0, rb, 2, bs.length);

                String key = String.format("%02X[%d]", cmdId, 1);
                ReminderCommand cmd = new ReminderCommand(key, rb);
                list.add(cmd);
            }
        }

        return list;
    }

    @Override
    public String toString() {
        return "KAppointmentReminder [appointTime=" + appointTime + ", location=" + location + ", reminderIndex=" + reminderIndex + ", status=" + rawMode
                + ", title=" + title + ", description=" + description + ", remindTime=" + remindTime + ", vibrationLength=" + vibrationLength
                + ", joinAgenda=" + joinAgenda + ", repeatSetting=" + repeatSetting + ", totalStatus=" + totalStatus + "]";
    }

}
