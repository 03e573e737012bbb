/*
 * Holds the sport mode status a device reports: the mode, plus two int codes, state and status,
 * that are stored as received and not decoded. All three keep their defaults until set.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.SportMode;

/** 设备上报的运动模式状态 */
public class SportsModeInfo {
    private SportMode sportMode;
    private int state;
    private int status;

    public SportMode getSportMode() {
        return sportMode;
    }

    public void setSportMode(SportMode sportMode) {
        this.sportMode = sportMode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
