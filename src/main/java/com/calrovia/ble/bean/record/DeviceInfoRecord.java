package com.calrovia.ble.bean.record;

public class DeviceInfoRecord {}
