/*
 * Device languages, each carrying a locale tag such as "zh-CN" or "en".
 */
package com.calrovia.ble.bean.enums;

/** 设备语言 */
public enum Language {

    /** 中文 */
    CHINESE_CN("zh-CN"),
    /** 繁体 */
    CHINESE_TW("zh-TW"),
    /** 英文 */
    ENGLISH("en"),
    /** 日文 */
    JAPANESE("ja"),
    /** 韩文 */
    KOREAN("ko"),
    /** 法语 */
    FRENCH("fr");

    public String code = "";

    Language(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * Replaces the tag on the shared enum constant, so every later getCode on that constant sees
     * the new value.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
