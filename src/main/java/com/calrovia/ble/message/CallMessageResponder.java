package com.calrovia.ble.message;

public class CallMessageResponder {}
