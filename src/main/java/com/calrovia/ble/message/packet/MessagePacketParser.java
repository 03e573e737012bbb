package com.calrovia.ble.message.packet;

public class MessagePacketParser {}
