/*
 * Kinds of reply a write can wait for; UpgradeSession passes UNKNOWN with every write it makes.
 */
package com.calrovia.ble.device.response;

/** 写入后等待的应答类型 */
public enum PacketResponseType {
    UNKNOWN,
    RESPONSE_A5_AUTH,
    RESPONSE_A5_DATA_CONFIRM,
    RESPONSE_WECHAT_AUTH,
    RESPONSE_WECHAT_INIT,
    RESPONSE_WECHAT_DATA_CONFIRM,
    RESPONSE_PUSH_COMMAND,
    RESPONSE_QUERY_MESSAGE,
    RESPONSE_CALL_MESSAGE;
}
