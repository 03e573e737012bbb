package com.calrovia.ble.command.protocol;

public abstract class BleCommand {}
