package com.calrovia.ble.common.file;

public class FileParser {}
