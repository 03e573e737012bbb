package com.calrovia.ble.core;

public abstract class BaseMessageCodes {}
