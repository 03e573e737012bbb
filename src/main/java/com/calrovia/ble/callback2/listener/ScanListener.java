package com.calrovia.ble.callback2.listener;

public interface ScanListener {}
