package com.calrovia.ble.bean;

public class HeartRateStatisticsData {}
