package com.calrovia.ble.command;

public class DeviceCommandPolicy {}
