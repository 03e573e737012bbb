package com.calrovia.ble.bloodpressure.session;

public class WriteRequest {}
