package com.calrovia.ble.device.response;

public class DataPackage {}
