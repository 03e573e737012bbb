/*
 * Builds a reminder query command of three bytes: the command id, the query category and the
 * index.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.bean.BaseBean;
import com.calrovia.ble.bean.enums.CommandType2;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** 提醒信息查询 */
public class ReminderQuery extends BaseBean {

    /**
     * 查询类型.
     * 为 0x00 时，查询全部信息，此时 '<索引>' 字段无效
     * 为 0x01 时，指定索引查询，此时 '<索引>' 字段有效
     */
    private QueryCategory category;

    /** 提醒所在索引 */
    private int index;

    public ReminderQuery(QueryCategory category, int index) {
        this.category = category;
        this.index = index;
    }

    /**
     * 输出CommandID
     */
    @Override
    public int getCommandId() {
        return CommandType2.PUSH_KCHIING_REMINDER_QUERY.getValue();
    }

    @Override
    public byte[] encode() {
        // Allocated at 20 bytes but trimmed to the three written, so e.g. an Index query for index
        // 3 encodes as the id, then 01, then 03.
        ByteBuffer buffer = ByteBuffer.allocate(20);
        buffer.put((byte) this.getCommandId());
        buffer.put((byte) this.category.getValue());
        // Written for All queries too, where it has no effect.
        buffer.put((byte) index);

        byte[] finalByteArray = Arrays.copyOf(buffer.array(), buffer.position());
        return finalByteArray;
    }

    @Override
    public String toString() {
        return "KReminderQuery{" + "queryCategory=" + category + ", reminderIndex=" + index + '}';
    }
}
