package com.calrovia.ble.command.session;

public abstract class ConnectCallback {}
