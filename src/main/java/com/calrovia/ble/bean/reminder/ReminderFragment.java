/*
 * Parses the device's per-reminder reply: an unsigned index byte followed by the next reminder
 * time as a big-endian 32-bit value.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.util.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** 提醒信息实体 */
public class ReminderFragment {
    private int index;
    private long nextReminderUtc;
    private byte[] srcData;

    public ReminderFragment(byte[] responeData) {
        this.srcData = responeData;
        parse(srcData);
    }

    private void parse(byte[] data) {
        if (data != null && data.length > 0) {
            // Fewer than five bytes throws a buffer underflow, which is caught and printed,
            // leaving the index set if one byte was present; null or empty data leaves both fields
            // 0.
            try {
                ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.BIG_ENDIAN);
                index = ByteUtils.toUnsignedInt(buffer.get());
                // getInt is signed, so a time of 0xFFFFFFFF is stored as -1.
                nextReminderUtc = buffer.getInt();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNextReminderUtc(long nextReminderUtc) {
        this.nextReminderUtc = nextReminderUtc;
    }

    public void setSrcData(byte[] srcData) {
        this.srcData = srcData;
    }

    public long getNextReminderUtc() {
        return nextReminderUtc;
    }

    public byte[] getSrcData() {
        return srcData;
    }

    @Override
    public String toString() {
        return "KReminderFragment{" + "index=" + index + ", nexReminderUtc=" + nextReminderUtc + ", srcData=" + ByteUtils.toHexString(srcData) + '}';
    }
}
