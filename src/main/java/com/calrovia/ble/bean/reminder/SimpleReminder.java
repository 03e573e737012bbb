/*
 * Reminder of type Simple that adds no fields or encoding of its own; its commands come from
 * ReminderBase, and toString lists the inherited fields.
 */
package com.calrovia.ble.bean.reminder;

/**
 * 
 * @Description: 简单提醒类
 */
public class SimpleReminder extends ReminderBase {
	
	public SimpleReminder(){
		super(ReminderType.Simple);
	}
	
	@Override
	public String toString() {
		return "KSimpleReminder [reminderIndex=" + reminderIndex + ", status=" + rawMode +
				", iconIndex=" + category + ", title=" + title + ", description=" + description + ", remindTime="
				+ remindTime + ", vibrationLength=" + vibrationLength + ", joinAgenda=" + joinAgenda +
				", repeatSetting=" + repeatSetting + ", totalStatus=" + totalStatus + "]";
	}
}
