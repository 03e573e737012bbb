/*
 * Mutable bean for one night's sleep: sleep and wakeup times as text, gdate as text, gtime and
 * wakeup as ints, a float quantity, and the list of state segments. It only stores values and
 * checks none of them.
 */
package com.elvitec.android.aoyahealth.fitband.model;

import java.util.List;

/**
 * 睡眠分析服务返回的一晚睡眠
 */
public class SleepRecord {
    private String sleepTime;
    private String gdate;
    /**
     * Integer, unlike the string gdate; the two are set separately, and nothing keeps them
     * consistent.
     */
    private int gtime;
    private String wakeupTime;
    private int wakeup;
    private float quantity;
    /**
     * Null until setStates is called; the list is stored and returned as the same reference, so
     * changes through either side are shared.
     */
    private List<SleepStateRecord> states;

    public String getSleepTime() {
        return sleepTime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public String getGdate() {
        return gdate;
    }

    public void setGdate(String gdate) {
        this.gdate = gdate;
    }

    public int getGtime() {
        return gtime;
    }

    public void setGtime(int gtime) {
        this.gtime = gtime;
    }

    public String getWakeupTime() {
        return wakeupTime;
    }

    public void setWakeupTime(String wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public int getWakeup() {
        return wakeup;
    }

    public void setWakeup(int wakeup) {
        this.wakeup = wakeup;
    }

    public float getQuantity() {
        return quantity;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public List<SleepStateRecord> getStates() {
        return states;
    }

    public void setStates(List<SleepStateRecord> states) {
        this.states = states;
    }
}
