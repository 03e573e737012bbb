/*
 * Builds the acknowledgement packet for a call-message 0xA1 request, echoing the request's
 * operation byte.
 */
package com.calrovia.ble.message;

/**
 * 来电消息服务的应答. 消息包: 01, 长度, 命令, 操作类型, 数据..., 最后一字节是命令到数据的校验和 (低 8 位).
 * 设备的 0xA1 请求以一包同样格式的应答确认: 01, 05, A1, 操作类型, 01 (成功), 00, 校验和.
 */
public final class CallMessageResponder {

    public static final int COMMAND_REQUEST = 0xA1;

    private static final CallMessageResponder INSTANCE = new CallMessageResponder();

    private CallMessageResponder() {
    }

    public static CallMessageResponder getInstance() {
        return INSTANCE;
    }

    /** the packets that answer a request, in sending order */
    public byte[][] buildResponses(byte[] request) {
        // A null request, or one of three bytes or fewer, echoes operation 0.
        byte operation = request != null && request.length > 3 ? request[3] : 0;
        byte[] response = new byte[] { 1, 5, (byte) COMMAND_REQUEST, operation, 1, 0, 0 };
        // The checksum is the low 8 bits of bytes 2 to 4, e.g. operation 0x02 gives 0xA1 + 0x02 +
        // 0x01 = 0xA4.
        response[6] = (byte) ((response[2] & 0xFF) + (response[3] & 0xFF) + (response[4] & 0xFF));
        return new byte[][] { response };
    }
}
