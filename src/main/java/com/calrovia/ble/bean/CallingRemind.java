package com.calrovia.ble.bean;

public class CallingRemind {}
