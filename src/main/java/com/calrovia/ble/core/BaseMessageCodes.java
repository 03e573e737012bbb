package com.calrovia.ble.core;

/** 各管理器的消息码 (Message.arg1) 的基类 */
public abstract class BaseMessageCodes {
}
