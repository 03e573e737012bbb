package com.calrovia.ble.message;

public class MediaPlayerBinder {}
