/*
 * App notification kinds with codes 0 to 12, plus a lookup from a code back to its kind.
 */
package com.calrovia.ble.bean.enums;

/** 应用通知类型 */
public enum NotificationType {
    ALL(0),
    INCOMING_CALL(1),
    SMS(2),
    WECHAT(3),
    QQ(4),
    FACEBOOK(5),
    TWITTER(6),
    LINE(7),
    GMAIL(8),
    KAKAO(9),
    WHATSAPP(10),
    SE_WELLNESS(11),
    INSTAGRAM(12);

    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** null when no type has the value */
    public static NotificationType fromValue(int value) {
        for (NotificationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
