package com.calrovia.ble.util;

public class ProtocolUtils {}
