package com.calrovia.ble.protocol.codec;

public abstract class CipherCallback {}
