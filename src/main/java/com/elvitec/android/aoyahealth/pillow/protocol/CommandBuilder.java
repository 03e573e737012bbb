/*
 * Builds the byte frames sent to the device, one static method per command. Each method fills a
 * fixed layout: the start byte, the two header bytes, a command code, a length byte equal to the
 * unescaped frame size, the parameters, a checksum and the end byte. The checksum comes from
 * FrameCodec.checksum over everything from the first header byte to the last parameter.
 * FrameCodec.escapeFrame then runs on the result, so the returned array can be longer than its
 * length byte says. Command 0x0B carries several operations told apart by a sub-code at offset 5,
 * and command 0x0C appears in two builders; no method keeps state.
 */
package com.elvitec.android.aoyahealth.pillow.protocol;

import com.elvitec.android.aoyahealth.pillow.util.ByteUtils;
import com.elvitec.android.aoyahealth.pillow.util.DateUtils;

/**
 * Offsets quoted in this class index the frame before escaping.
 */
public class CommandBuilder {

    /**
     * 自检
     */
    public static byte[] buildSelfCheck() {
        // Seven bytes with no parameters: start, header, command 1, length 7, checksum, end.
        byte[] data = new byte[7];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        data[3] = 1;//命令码
        data[4] = 7;//length
        byte[] dataParam = new byte[4];
        // Copies offsets 1 to 4 (header, command, length) so the start byte, checksum slot and end
        // byte stay out of the sum.
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        // 0x55 + 0xAA = 0xFF, plus 1 wraps to 0x00, plus 7 gives 0x07, so the frame is 7C 55 AA 01
        // 07 07 7E and escaping changes nothing.
        data[5] = FrameCodec.checksum(dataParam);
        data[6] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * 获取状态信息
     */
    public static byte[] buildStatusInfo() {
        byte[] data = new byte[7];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        // Same layout as the self check with command 2, so the checksum works out to 0x08.
        data[3] = 2;//命令码
        data[4] = 7;//length
        byte[] dataParam = new byte[4];
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[5] = FrameCodec.checksum(dataParam);
        data[6] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * 系统复位
     */
    public static byte[] buildSystemReset() {
        byte[] data = new byte[7];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        // Command 3 gives checksum 0x09 with the same arithmetic as the self check.
        data[3] = 3;//命令码
        data[4] = 7;//length
        byte[] dataParam = new byte[4];
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[5] = FrameCodec.checksum(dataParam);
        data[6] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * UID
     */
    public static byte[] buildProductUidRequest() {
        byte[] data = new byte[7];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        // Command 4 gives checksum 0x0A with the same arithmetic as the self check.
        data[3] = 4;//命令码
        data[4] = 7;//length
        byte[] dataParam = new byte[4];
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[5] = FrameCodec.checksum(dataParam);
        data[6] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * 更新时间
     */
    public static byte[] buildUpdateTime() {
        // Twenty-one bytes: five leading bytes, fourteen parameter bytes at offsets 5 to 18, the
        // checksum at 19 and the end byte at 20.
        byte[] data = new byte[21];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        data[3] = 5;//命令码
        data[4] = 21;
        byte[] dataParam = new byte[18];
        //时间戳
        long time = System.currentTimeMillis();
        // Seconds since the Unix epoch, taken from the same clock reading as the BCD copy below,
        // so both encodings describe one instant; the layout leaves offsets 5 to 12 for it, which
        // assumes an eight-byte result.
        byte[] timestamp = ByteUtils.longToBytes(time / 1000);
        System.arraycopy(timestamp, 0, data, 5, timestamp.length);
        byte[] bcdTime = DateUtils.toBcdTime(time);
        // Offsets 13 to 18 receive the BCD time; the checksum step that follows reads offsets 1 to
        // 18, so it has to run after both copies.
        System.arraycopy(bcdTime, 0, data, 13, bcdTime.length);
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[19] = FrameCodec.checksum(dataParam);
        data[20] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }


    /**
     * 获取固件版本
     */
    public static byte[] buildFirmwareVersionRequest() {
        byte[] data = new byte[7];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        // Command 6 gives checksum 0x0C with the same arithmetic as the self check.
        data[3] = 6;//命令码
        data[4] = 7;//length
        byte[] dataParam = new byte[4];
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[5] = FrameCodec.checksum(dataParam);
        data[6] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * 模式选择
     *
     * @param mode 模式
     */
    public static byte[] buildChoiceMode(byte mode) {
        byte[] data = new byte[8];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        data[3] = 7;//命令码
        data[4] = 8;//length
        // The mode byte is sent as given, with no range check; the checksum is 0x0E plus the mode,
        // so mode 1 gives 0x0F.
        data[5] = mode;

        byte[] dataParam = new byte[5];
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[6] = FrameCodec.checksum(dataParam);
        data[7] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * 灵敏度控制
     *
     * @param sensitivity 1byte
     */
    public static byte[] buildSensitivity(byte sensitivity) {
        byte[] data = new byte[8];
        data[0] = FrameCodec.FRAME_START;
        data[1] = FrameCodec.FRAME_HEADER[0];
        data[2] = FrameCodec.FRAME_HEADER[1];
        data[3] = 8;//命令码
        data[4] = 8;//length
        // No range check. The checksum is 0x0F plus the value: 0x6F gives 0x7E, which escapeFrame
        // turns into 7D 5E, giving a 9-byte frame whose length byte still says 8.
        data[5] = sensitivity;

        byte[] dataParam = new byte[5];
        System.arraycopy(data, 1, dataParam, 0, dataParam.length);
        data[6] = FrameCodec.checksum(dataParam);
        data[7] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(data);
    }

    /**
     * 夜间灯
     */
    public static byte[] buildNightLight(byte timeRange, byte brightness, byte interval, byte tickTime) {
        byte[] cmd = new byte[11];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 9;//命令码
        cmd[4] = 11;//length
        // The four arguments fill offsets 5 to 8 in argument order, unvalidated; the checksum
        // covers offsets 1 to 8.
        cmd[5] = timeRange;
        cmd[6] = brightness;
        cmd[7] = interval;
        cmd[8] = tickTime;

        byte[] dataParam = new byte[8];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[9] = FrameCodec.checksum(dataParam);
        cmd[10] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 感光灯
     */
    public static byte[] buildSenseLight(short thresholdValue) {
        byte[] cmd = new byte[9];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 10;//命令码
        cmd[4] = 9;//length
        // Byte order follows ByteUtils.shortToBytes: whatever it returns first goes to offset 5,
        // and only its first two bytes are read.
        byte[] thresholdValueByte = ByteUtils.shortToBytes(thresholdValue);
        cmd[5] = thresholdValueByte[0];
        cmd[6] = thresholdValueByte[1];

        byte[] dataParam = new byte[6];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[7] = FrameCodec.checksum(dataParam);
        cmd[8] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 历史数据接收确认
     */
    public static byte[] buildReceiveHistoryData(byte switchValue) {
        // Command 0x0C with the switch value at offset 5. buildHistoryData uses the same command
        // with a fixed 4 in that slot.
        byte[] cmd = new byte[8];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 12;//命令码   0x0C
        cmd[4] = 8;//length
        cmd[5] = switchValue;

        // The checksum is 0x13 plus the switch value, because 0x55 + 0xAA + 0x0C + 0x08 wraps to
        // 0x13; a value of 1 gives 0x14.
        byte[] dataParam = new byte[5];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[6] = FrameCodec.checksum(dataParam);
        cmd[7] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 获取历史数据
     */
    public static byte[] buildHistoryData(byte parm) {
        byte[] cmd = new byte[9];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 12;//命令码   0x0C
        cmd[4] = 9;//length
        // For an argument of 1 the checksum is 0x55 + 0xAA + 0x0C + 0x09 + 0x04 + 0x01, which
        // wraps to 0x19.
        cmd[5] = 4;
        cmd[6] = parm;

        byte[] dataParam = new byte[6];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[7] = FrameCodec.checksum(dataParam);
        cmd[8] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 升级固件
     * <p/>
     * 发送单个数据包
     */
    public static byte[] buildFirmwareChunk(byte[] parm) {
        byte[] cmd = new byte[12];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 11;//命令码   0x0B
        cmd[4] = 12;//length
        // Sub-code 1 of command 0x0B. Only parm[0] to parm[3] are copied, so a longer array is cut
        // to four bytes, while a shorter one throws ArrayIndexOutOfBoundsException.
        cmd[5] = 1;
        cmd[6] = parm[0];
        cmd[7] = parm[1];
        cmd[8] = parm[2];
        cmd[9] = parm[3];

        byte[] dataParam = new byte[9];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[10] = FrameCodec.checksum(dataParam);
        cmd[11] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 升级固件
     * <p/>
     * 校验
     */
    public static byte[] buildFirmwareVerify(byte[] parm) {
        byte[] cmd = new byte[12];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 11;//命令码   0x0B
        cmd[4] = 12;//length
        // Identical to buildFirmwareChunk except for sub-code 2, with the same four-byte
        // requirement on parm.
        cmd[5] = 2;
        cmd[6] = parm[0];
        cmd[7] = parm[1];
        cmd[8] = parm[2];
        cmd[9] = parm[3];

        byte[] dataParam = new byte[9];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[10] = FrameCodec.checksum(dataParam);
        cmd[11] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 发送数据          cmd = 0x0B
     */
    public static byte[] buildPayload(byte data[], byte dataType) {
        // Nine bytes of framing surround the data: start, two header bytes, command, length,
        // sub-code 4, data type, then checksum and end.
        byte[] cmd = new byte[data.length + 9];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];

        cmd[3] = 11;//命令码   0x0B
        // The cast keeps only the low eight bits: 10 data bytes give 19, but 250 give 259, stored
        // as 3.
        cmd[4] = (byte) cmd.length;//length
        cmd[5] = 4;
        cmd[6] = dataType;
        System.arraycopy(data, 0, cmd, 7, data.length);

        // Covers offsets 1 to data.length + 6 (header, command, length, sub-code, data type,
        // data); with 10 data bytes that is offsets 1 to 16, and the checksum lands at 17 and the
        // end byte at 18.
        byte[] dataParam = new byte[data.length + 6];
        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[cmd.length - 2] = FrameCodec.checksum(dataParam);
        cmd[cmd.length - 1] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 发送时间戳          cmd = 0x0B
     */
    public static byte[] buildTimeStamp(int stamp) {
        // Byte order comes from ByteUtils.intToBytes; its first four bytes fill offsets 6 to 9,
        // after sub-code 3.
        byte[] stampBytes = ByteUtils.intToBytes(stamp);
        byte[] cmd = new byte[12];
        byte[] dataParam = new byte[9];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 11;//命令码   0x0B
        cmd[4] = 12;//length
        cmd[5] = 3;
        cmd[6] = stampBytes[0];
        cmd[7] = stampBytes[1];
        cmd[8] = stampBytes[2];
        cmd[9] = stampBytes[3];

        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[10] = FrameCodec.checksum(dataParam);
        cmd[11] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }

    /**
     * 发送 数據接收完成          cmd = 0x0B
     */
    public static byte[] buildFinishReceive() {
        byte[] cmd = new byte[8];
        byte[] dataParam = new byte[5];
        cmd[0] = FrameCodec.FRAME_START;
        cmd[1] = FrameCodec.FRAME_HEADER[0];
        cmd[2] = FrameCodec.FRAME_HEADER[1];
        cmd[3] = 11;//命令码   0x0B
        cmd[4] = 8;//length
        // Sub-code 5 with no data, so the checksum is always 0x17 (0x55 + 0xAA + 0x0B + 0x08 +
        // 0x05 after wrapping).
        cmd[5] = 5;

        System.arraycopy(cmd, 1, dataParam, 0, dataParam.length);
        cmd[6] = FrameCodec.checksum(dataParam);
        cmd[7] = FrameCodec.FRAME_END;
        return FrameCodec.escapeFrame(cmd);
    }
}
