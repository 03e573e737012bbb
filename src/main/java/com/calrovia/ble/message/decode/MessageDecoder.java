package com.calrovia.ble.message.decode;

public class MessageDecoder {}
