/*
 * Remote commands a device can send, with Unknown first and no numeric codes.
 */
package com.calrovia.ble.bean.enums;

/** 设备发出的遥控指令 */
public enum RemoteCommand {
    Unknown,
    PlayMusic,
    PauseMusic,
    PreviousMusic,
    NextMusic,
    TakePictures,
    PhoneLocation,
    EmergencyAlarm;
}
