/*
 * Parses the summary reply: the first byte is the maximum reminder count, and the rest is a bitmap
 * of used slots turned into a list of 1-based indexes.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

/** 操作回传结果概要内容 */
public class ReminderSummary {

    //最多提醒数
    private int maxReminders;

    //已使用索引列表
    private List usedIndexes;

    private byte[] srcData;

    public ReminderSummary(byte[] responeData) {
        this.srcData = responeData;
        parse(this.srcData);
    }

    private void parse(byte[] data) {

        // Null or empty data leaves usedIndexes null; a single byte gives an empty list.
        if (data != null && data.length > 0) {
            //第一位为最多提醒数
            this.maxReminders = ByteUtils.toUnsignedInt(data[0]);
            byte[] rawUsedIndexs = new byte[data.length - 1];
            System.arraycopy(data, 1, rawUsedIndexs, 0, rawUsedIndexs.length);
            this.usedIndexes = new ArrayList();
            //每位代表一个提醒，值1为已使用，值0为空闲未使用
            for (int i = 0; i < rawUsedIndexs.length * 8; i++) {
                // Masks bit i % 8 of byte i / 8, lowest bit first; e.g. data [10, 0x05, 0x80]
                // gives a maximum of 10 and used indexes 1, 3 and 16.
                long b = ByteUtils.pow(2L, i % 8);
                // The byte is sign-extended, but the mask is at most 128, so only bits 0 to 7 can
                // survive and the shift leaves 0 or 1.
                int reminderUsed = (int) b & rawUsedIndexs[i / 8];
                reminderUsed = reminderUsed >> (i % 8);
                if (reminderUsed == 1) {
                    //索引从1开始
                    this.usedIndexes.add(i + 1);
                }
            }
        }
    }

    public int getMaxReminders() {
        return maxReminders;
    }

    public void setMaxReminders(int maxReminders) {
        this.maxReminders = maxReminders;
    }

    public void setUsedIndexes(List usedIndexes) {
        this.usedIndexes = usedIndexes;
    }

    public void setSrcData(byte[] srcData) {
        this.srcData = srcData;
    }

    public List getUsedIndexes() {
        return usedIndexes;
    }

    public byte[] getSrcData() {
        return srcData;
    }

    @Override
    public String toString() {
        return "KReminderSummary{" + "maxReminders=" + maxReminders + ", usedIndexs=" + usedIndexes + ", srcData=" + ByteUtils.toHexString(srcData) + '}';
    }

}
