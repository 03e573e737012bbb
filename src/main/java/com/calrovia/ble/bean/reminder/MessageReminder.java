/*
 * Instant message reminder: the text is stored as the base description, so the inherited
 * buildCommands sends it under tag 0xA3, split above 103 bytes.
 */
package com.calrovia.ble.bean.reminder;

/** 即时提醒 */
public class MessageReminder extends ReminderBase {

    public MessageReminder(String msg) {
        super(ReminderType.Message);
        this.setDescription(msg);
    }

    @Override
    public String toString() {
        return "KMessageReminder [message=" + description + ", reminderIndex=" + reminderIndex + ", status=" + rawMode + ", type=" + type
                + ", timestamp=" + remindTime + ", vibrationLength=" + vibrationLength + ", joinAgenda=" + joinAgenda + ", totalStatus=" + totalStatus + "]";
    }

}
