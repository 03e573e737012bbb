package com.calrovia.ble.protocol.step;

public class StepQueueBuilder {}
