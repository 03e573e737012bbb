package com.calrovia.ble.core.command.event;

public class ConnectionEvent {}
