/*
 * Write-only holder for stored-data range info: start and end UTC and a record count, all kept as
 * strings, plus the flash chip type. There are no getters.
 */
package com.calrovia.ble.device.settings.model;

import com.calrovia.ble.bean.enums.FlashChipType;

/** 设备存储的数据区间 */
public class FlashInfo {
    private String startUtc;
    private String endUtc;
    private String count;
    private FlashChipType chipType;

    public void setStartUtc(String startUtc) {
        this.startUtc = startUtc;
    }

    public void setEndUtc(String endUtc) {
        this.endUtc = endUtc;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setChipType(FlashChipType chipType) {
        this.chipType = chipType;
    }
}
