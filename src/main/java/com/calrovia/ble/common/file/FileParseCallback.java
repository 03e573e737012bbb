package com.calrovia.ble.common.file;

public interface FileParseCallback {}
