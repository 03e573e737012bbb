package com.calrovia.ble.parse.payload;

public class ParseUtil {}
