package com.calrovia.ble.core.exception.model;

public class PeriodUtils {}
