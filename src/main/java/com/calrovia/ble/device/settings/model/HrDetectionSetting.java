package com.calrovia.ble.device.settings.model;

public class HrDetectionSetting {}
