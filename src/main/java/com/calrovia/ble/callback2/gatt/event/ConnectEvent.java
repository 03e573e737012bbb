package com.calrovia.ble.callback2.gatt.event;

public class ConnectEvent {}
