package com.calrovia.ble.command.parser;

public class BloodPressureParser {}
