/*
 * Setter-only record sent inside the wristband upload. Gson reads the fields directly and uses the
 * field names as JSON keys, so renaming a field changes the uploaded key.
 */
package com.elvitec.android.aoyahealth.entity;

public class SleepEntity {
    private String gdate;
    /**
     * gtime is an int here but a String in PulseSleepEntity, so the two serialise as different
     * JSON types.
     */
    private int gtime;
    private String sleepTime;
    private String wakeupTime;
    private int wakeup;
    /**
     * quantity is the only float field. Under Gson's default settings, unset int and float fields
     * are sent as 0 and unset strings are left out.
     */
    private float quantity;
    private int awakeTime;
    private int dreamTime;
    private int lightSleepTime;
    private int deepSleepTime;
    private int fallAsleepTime;
    private String time;

    public void setGdate(String gdate) {
        this.gdate = gdate;
    }

    public void setGtime(int gtime) {
        this.gtime = gtime;
    }

    public void setSleepTime(String sleepTime) {
        this.sleepTime = sleepTime;
    }

    public void setWakeupTime(String wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public void setWakeup(int wakeup) {
        this.wakeup = wakeup;
    }

    public void setQuantity(float quantity) {
        this.quantity = quantity;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public void setDreamTime(int dreamTime) {
        this.dreamTime = dreamTime;
    }

    public void setLightSleepTime(int lightSleepTime) {
        this.lightSleepTime = lightSleepTime;
    }

    public void setDeepSleepTime(int deepSleepTime) {
        this.deepSleepTime = deepSleepTime;
    }

    public void setFallAsleepTime(int fallAsleepTime) {
        this.fallAsleepTime = fallAsleepTime;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
