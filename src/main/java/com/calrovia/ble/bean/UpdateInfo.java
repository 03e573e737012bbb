/*
 * Holds one firmware version text; it is immutable and set only in the constructor.
 */
package com.calrovia.ble.bean;

/** 固件升级信息 */
public class UpdateInfo {

    private final String version;

    public UpdateInfo(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
