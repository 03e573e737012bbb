package com.calrovia.ble.core.log.model;

public class TimedCallRequest {}
