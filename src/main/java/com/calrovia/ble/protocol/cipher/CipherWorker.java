package com.calrovia.ble.protocol.cipher;

public class CipherWorker {}
