/*
 * Reminder of type SilentWakeup that adds a snooze length to the base commands. buildCommands
 * takes the list from ReminderBase and appends one 3-byte command: tag 0xA7, length 1, then the
 * value, under the key "A7[1]".
 */
package com.calrovia.ble.bean.reminder;

import java.util.List;

/**
 * 
 * @Description: 唤醒提醒类
 */
public class WakeupReminder extends ReminderBase {
	/** 唤醒提醒时长 */
	private int snoozeLength;
	
	public WakeupReminder(){
		super(ReminderType.SilentWakeup);
	}

	/** 唤醒提醒时长
	 * @return snoozeLength 
	 */
	public int getSnoozeLength() {
		return snoozeLength;
	}
	
	/**
	 * Needs the base list to be non-null and modifiable. Only the low 8 bits of snoozeLength are
	 * sent, so 300 becomes 44; ReminderPacker.buildPackets re-sorts the list, so appending last
	 * does not fix the command's position in the packet.
	 */
	@Override
	public List<ReminderCommand> buildCommands() {
		List<ReminderCommand> commands = super.buildCommands();

		byte[] snoozeLengthCommand = new byte[3];
		snoozeLengthCommand[0] = (byte) 0xA7;
		snoozeLengthCommand[1] = (byte) 1;
		snoozeLengthCommand[2] = (byte) snoozeLength;
		String key = String.format("%02X[%d]", 0xA7, 1);
		commands.add(new ReminderCommand(key, snoozeLengthCommand));

		return commands;
	}

    public void setSnoozeLength(int snoozeLength) {
        this.snoozeLength = snoozeLength;
    }

    @Override
	public String toString() {
		return "KWakeupReminder [snoozeLength=" + snoozeLength + ", reminderIndex=" + reminderIndex
				+ ", status=" + rawMode +", iconIndex=" + category + ", title=" + title + ", description="
				+ description + ", remindTime=" + remindTime + ", vibrationLength=" + vibrationLength + ", joinAgenda="
				+ joinAgenda + ", repeatSetting=" + repeatSetting + ", totalStatus=" + totalStatus + "]";
	}
}
