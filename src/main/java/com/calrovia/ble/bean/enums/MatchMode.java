/*
 * String matching modes: prefix, suffix or whole string, each with a case-insensitive variant.
 */
package com.calrovia.ble.bean.enums;

/** 字符串匹配方式 */
public enum MatchMode {

    // 前缀匹配
    PREFIX,
    PREFIX_IGNORE_CASE,

    // 后缀匹配
    SUFFIX,
    SUFFIX_IGNORE_CASE,

    // 完全匹配
    EQUALS,
    EQUALS_IGNORE_CASE

}
