/*
 * Message reminder sources, with codes 0 to 0x0C and 0xFF for unknown. Unlike NotificationType, it
 * has no lookup by value, so callers map codes themselves.
 */
package com.calrovia.ble.bean.enums;

/** 消息提醒类型 */
public enum MessageType {
    DefaultMessage(0x00),
    IncomingCall(0x01),
    Sms(0x02),
    Wechat(0x03),
    QQ(0x04),
    FaceBook(0x05),
    Twitter(0x06),
    Line(0x07),
    Gmail(0x08),
    Kakao(0x09),
    WhatsApp(0x0A),
    SeWellness(0x0B),
    Instagram(0x0C),
    Unknown(0xFF);

    private final int value;

    MessageType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
