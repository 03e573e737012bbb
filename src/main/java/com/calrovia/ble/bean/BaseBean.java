/*
 * Base for settings written to a device, which supply a command id and their encoded bytes.
 */
package com.calrovia.ble.bean;

/** 可写入设备的设置: 命令码与编码后的数据 */
public abstract class BaseBean {

    public abstract int getCommandId();

    public abstract byte[] encode();
}
