/*
 * Parses a reminder reply envelope: one ignored byte, a type byte, a length byte, then the
 * content. Type 0 hands the content to ReminderSummary and type 1 to ReminderFragment; any other
 * type leaves both null.
 */
package com.calrovia.ble.bean.reminder;

import com.calrovia.ble.util.ByteUtils;

import java.nio.ByteBuffer;

public class ReminderInfo {
    private int type;
    private int len;
    private ReminderSummary summary;
    private ReminderFragment fragment;
    private byte[] srcData;

    public ReminderInfo(byte[] responeData) {
        this.srcData = responeData;
        parse(srcData);
    }

    private void parse(byte[] data) {
        if (data != null && data.length > 0) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            //占用一个字节
            buffer.get();
            // Data under three bytes throws from these reads, since nothing here catches it. type
            // and len are signed, so 0xFF becomes -1.
            type = buffer.get();
            len = buffer.get();
            // len is only stored; the content is always everything after the third byte.
            int contenetLength = data.length - 1 - 1 - 1;
            byte[] fragmentData = new byte[contenetLength];
            // wrap gives arrayOffset 0, so the copy fills fragmentData from its start; e.g. [x,
            // 01, 05, 07, t1, t2, t3, t4] yields a fragment with index 7.
            buffer.get(fragmentData, buffer.arrayOffset(), fragmentData.length);

            if (type == 0) {
                summary = new ReminderSummary(fragmentData);
            } else if (type == 1) {
                fragment = new ReminderFragment(fragmentData);
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setFragment(ReminderFragment fragment) {
        this.fragment = fragment;
    }

    public void setSummary(ReminderSummary summary) {
        this.summary = summary;
    }

    public void setSrcData(byte[] srcData) {
        this.srcData = srcData;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }

    public ReminderSummary getSummary() {
        return summary;
    }

    public ReminderFragment getFragment() {
        return fragment;
    }

    public byte[] getSrcData() {
        return srcData;
    }

    @Override
    public String toString() {
        return "KReminderInfo{" + "type=" + type + ", len=" + len + ", summary=" + summary + ", fragment=" + fragment + ", srcData=" + ByteUtils.toHexString(srcData) + '}';
    }
}
