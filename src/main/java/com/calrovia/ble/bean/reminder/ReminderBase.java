/*
 * Common base for writing a reminder to the device. encode returns either a four-byte header built
 * from the reminder fields or, in raw mode, the array given to setRawData. buildCommands turns the
 * set fields into tag-length-value commands in a fixed order: repeat setting, category, title,
 * description, vibration, remind time. Each command is keyed by its two-digit hex tag plus a
 * 1-based index, such as "A2[1]". Subclasses call buildCommands first and append their own
 * commands to the returned list.
 */
package com.calrovia.ble.bean.reminder;

import android.annotation.SuppressLint;

import com.calrovia.ble.bean.BaseBean;
import com.calrovia.ble.util.ByteUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/** 以主命令实体(写入提醒) */
@SuppressLint("DefaultLocale")
public abstract class ReminderBase extends BaseBean {

    /**
     * Written as one header byte, so only its low 8 bits reach the device.
     */
    protected int reminderIndex;

    public static final int TAG_RESERVED_105 = 0x69;

    /**
     * Title, description and location byte arrays longer than this many bytes are split into
     * several commands.
     */
    public static final int MAX_CHUNK_LENGTH = 103;

    public static final int CMD_HEADER = 0xB4;

    /** 提醒时间 */
    public static final int TAG_REMIND_TIME = 0xA0;

    /** 目录 */
    public static final int TAG_CATEGORY = 0xA1;

    /** 标题 */
    public static final int TAG_TITLE = 0xA2;

    /** 内容 */
    public static final int TAG_DESCRIPTION = 0xA3;

    public static final int TAG_RESERVED_164 = 0xA4;

    public static final int TAG_CONTENT_165 = 0xA5;

    public static final int TAG_RESERVED_166 = 0xA6;

    public static final int TAG_RESERVED_167 = 0xA7;

    /** 振动提醒 */
    public static final int TAG_VIBRATION = 0xA8;

    /** 重复设置 */
    public static final int TAG_REPEAT_SETTING = 0xA9;

    /**
     * True by default from both constructors; it sets bit 0x10 of the header's second byte.
     */
    protected boolean totalStatus;

    protected ReminderType type;
    protected String title;
    protected String description;
    protected long remindTime;
    protected RepeatSetting repeatSetting;
    protected int vibrationLength;
    protected boolean joinAgenda;
    protected int category;

    /**
     * Returned unchanged by encode when rawMode is true.
     */
    private byte[] payload;

    protected boolean rawMode;

    /**
     * Replaced by a new list at the start of every buildCommands call.
     */
    private List commands;

    /**
     * Leaves type null, so setType must be called before encode in non-raw mode, because
     * buildHeader calls type.getValue().
     */
    public ReminderBase() {
        this.commands = new ArrayList();
        this.totalStatus = true;
    }

    public ReminderBase(ReminderType type) {
        this.type = type;
        this.commands = new ArrayList();

        totalStatus = true;
    }

    /**
     * Stores an already encoded tag-length-value block; a null or empty block or a zero cmdId adds
     * nothing. The key is the tag as two uppercase hex digits plus the index, e.g. 0xA3 with index
     * 2 gives "A3[2]".
     */
    private void addCommand(int cmdId, byte[] cmdStr, int index) {
        if (cmdStr == null || cmdStr.length == 0) {
            return;
        }

        if (cmdId != 0) {
            String key = String.format("%02X[%d]", cmdId, index);
            ReminderCommand command = new ReminderCommand(key, cmdStr);
            commands.add(command);
        }
    }

    /**
     * Encodes text as UTF-8, so a Chinese character takes three bytes; null or empty text returns
     * null.
     */
    public static byte[] toBytes(String text) {
        byte[] rs = null;
        if (text != null && text.length() != 0) {
            try {
                rs = text.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return rs;
    }

    @Override
    public int getCommandId() {
        return CMD_HEADER;
    }

    public void setReminderIndex(int reminderIndex) {
        this.reminderIndex = reminderIndex;
    }

    public void setType(ReminderType type) {
        this.type = type;
    }

    public void setRepeatSetting(RepeatSetting repeatSetting) {
        this.repeatSetting = repeatSetting;
    }

    public void setRawMode(boolean rawMode) {
        this.rawMode = rawMode;
    }

    /**
     * 标题(原始请求)
     */
    public byte[] encodeTitle(byte[] dataBlock) {
        // Wraps the block as 0xA2, then its length as one byte, then the data; null or empty input
        // returns null, which addCommand drops.
        byte[] rb = null;
        if (dataBlock != null && dataBlock.length != 0) {
            rb = new byte[dataBlock.length + 2];
            rb[0] = (byte) 0xA2;
            rb[1] = (byte) dataBlock.length;
            System.arraycopy(dataBlock, 0, rb, 2, dataBlock.length);
        }

        return rb;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setJoinAgenda(boolean joinAgenda) {
        this.joinAgenda = joinAgenda;
    }

    /**
     * 内容(原始请求)
     */
    public byte[] encodeDescription(byte[] dataBlock) {
        // Same layout as encodeTitle, but with tag 0xA3.
        byte[] rb = null;
        if (dataBlock != null && dataBlock.length != 0) {
            rb = new byte[dataBlock.length + 2];
            rb[0] = (byte) 0xA3;
            rb[1] = (byte) dataBlock.length;
            System.arraycopy(dataBlock, 0, rb, 2, dataBlock.length);
        }

        return rb;
    }

    public void setVibrationLength(int vibrationLength) {
        this.vibrationLength = vibrationLength;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setTotalStatus(boolean totalStatus) {
        this.totalStatus = totalStatus;
    }

    public void setRawData(byte[] payload) {
        this.payload = payload;
    }

    @Override
    public byte[] encode() {
        byte[] rb = null;
        // In raw mode the stored payload is sent as is, with no header; otherwise the header is
        // built with the reserved bit clear.
        if (rawMode == false) {
            rb = this.buildHeader(0);
        } else {
            rb = this.payload;
        }

        return rb;
    }

    /**
     * Header bytes are the command id 0xB4, the flags, the reminder index, then the type and
     * agenda flags; with defaults (not raw, totalStatus true) the flags byte is 0x10.
     */
    public byte[] buildHeader(int reserved) {
        int flags1 = 0;
        flags1 |= this.rawMode ? 0x01 : 0x00;
        flags1 |= this.totalStatus ? 0x10 : 0x00;

        int flags2 = 0;
        // The type value fills the high nibble, joinAgenda bit 3 and reserved bit 2; e.g. type
        // value 2, joinAgenda true and reserved 0 give 0x28.
        flags2 = this.type.getValue() << 4 | (this.joinAgenda ? 1 : 0) << 3 | reserved << 2;

        return new byte[] { (byte) getCommandId(), (byte) flags1, (byte) reminderIndex, (byte) (flags2) };
    }

    public List<ReminderCommand> buildCommands() {
        // A new list on each call, so repeated calls don't accumulate commands.
        commands = new ArrayList();
        if (repeatSetting != null) {
            byte[] dataBlock = repeatSetting.toBytes();
            addCommand(TAG_REPEAT_SETTING, dataBlock, 1);
        }

        // Only a positive category is sent, and encodeCategory keeps just its low byte.
        if (category > 0) {
            addCommand(TAG_CATEGORY, encodeCategory(), 1);
        }

        // An empty title yields no command: toBytes returns null, encodeTitle returns null, and
        // addCommand skips it.
        if (title != null) {
            byte[] bs = null;
            int startIdx = 1;
            bs = this.toBytes(title);
            // E.g. a 250-byte title becomes one A2 command per piece from ReminderPacker.split,
            // keyed A2[1], A2[2] and so on; 103 bytes or fewer give the single command A2[1].
            if (bs != null && bs.length > MAX_CHUNK_LENGTH) {

                List<byte[]> fs = ReminderPacker.split(bs, MAX_CHUNK_LENGTH);
                for (byte[] f : fs) {
                    byte[] dataBlock = encodeTitle(f);
                    addCommand(TAG_TITLE, dataBlock, startIdx);
                    startIdx++;
                }
            } else {
                byte[] dataBlock = encodeTitle(bs);
                addCommand(TAG_TITLE, dataBlock, startIdx);
            }
        }

        if (description != null) {
            byte[] bs = null;
            int startIdx = 1;
            bs = this.toBytes(description);

            if (bs != null && bs.length > MAX_CHUNK_LENGTH) {

                List<byte[]> fs = ReminderPacker.split(bs, MAX_CHUNK_LENGTH);
                for (byte[] f : fs) {
                    byte[] dataBlock = encodeDescription(f);
                    addCommand(TAG_DESCRIPTION, dataBlock, startIdx);
                    startIdx++;
                }
            } else {
                byte[] dataBlock = encodeDescription(bs);
                addCommand(TAG_DESCRIPTION, dataBlock, startIdx);
            }
        }

        // Vibration and remind time are sent only when positive.
        if (vibrationLength > 0) {
            addCommand(TAG_VIBRATION, encodeVibration(), 1);
        }

        if (remindTime > 0) {
            addCommand(TAG_REMIND_TIME, encodeRemindTime(), 1);
        }

        return commands;
    }

    public boolean isRawMode() {
        return rawMode;
    }

    public int getReminderIndex() {
        return reminderIndex;
    }

    public ReminderType getType() {
        return type;
    }

    public boolean isJoinAgenda() {
        return joinAgenda;
    }

    public RepeatSetting getRepeatSetting() {
        return repeatSetting;
    }

    public int getCategory() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public int getVibrationLength() {
        return vibrationLength;
    }

    public long getRemindTime() {
        return remindTime;
    }

    public boolean isTotalStatus() {
        return totalStatus;
    }

    public byte[] encodeRemindTime() {
        byte[] rb = null;

        if (remindTime > 0) {
            // The time is written as 8 hex digits, so it fills the 4 value bytes after tag and
            // length.
            rb = new byte[6];
            // Only the low 32 bits are kept, e.g. 0x100000005 becomes "00000005".
            String rc = String.format("%08x", remindTime & 0xFFFFFFFFL);
            byte[] rs = ByteUtils.hexToBytes(rc);
            rb[0] = (byte) 0xA0;
            rb[1] = (byte) rs.length;
            System.arraycopy(rs, 0, rb, 2, rs.length);
        }

        return rb;
    }

    /**
     * Category目录
     */
    public byte[] encodeCategory() {
        // Fixed three bytes: A1, 01, then the category's low byte, e.g. category 300 (0x12C) sends
        // 0x2C; a non-positive category gives null.
        byte[] rb = null;
        if (category > 0) {
            rb = new byte[3];
            rb[0] = (byte) 0xA1;
            rb[1] = 0x01;
            rb[2] = (byte) category;
        }

        return rb;
    }

    /**
     * Vibration振动类型
     */
    public byte[] encodeVibration() {
        // Same three-byte form, with tag 0xA8 and the low byte of the vibration length.
        byte[] rb = null;
        if (vibrationLength > 0) {
            rb = new byte[3];
            rb[0] = (byte) 0xA8;
            rb[1] = (byte) 0x01;
            rb[2] = (byte) vibrationLength;
        }

        return rb;
    }

}
