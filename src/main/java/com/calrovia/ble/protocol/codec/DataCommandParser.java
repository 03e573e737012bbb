package com.calrovia.ble.protocol.codec;

public class DataCommandParser {}
