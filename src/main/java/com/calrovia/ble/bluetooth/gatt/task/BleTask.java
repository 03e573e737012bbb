package com.calrovia.ble.bluetooth.gatt.task;

public class BleTask {}
