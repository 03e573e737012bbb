package com.calrovia.ble.core.command;

public class PedometerCache {}
