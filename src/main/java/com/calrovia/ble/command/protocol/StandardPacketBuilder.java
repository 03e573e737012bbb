package com.calrovia.ble.command.protocol;

public class StandardPacketBuilder {}
