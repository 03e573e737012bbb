package com.calrovia.ble.core;

import com.calrovia.ble.core.log.BleLogger;

/** 各管理器的消息码 (Message.arg1) 的基类 */
public abstract class BaseMessageCodes extends BleLogger {
}
