/*
 * Setter-only group of PulseEntity readings under one gtime string, used as an element of the
 * heartRateData list in the wristband upload.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

public class PulseSleepEntity {
    private String gtime;
    private List<PulseEntity> heartRates;

    public void setGtime(String gtime) {
        this.gtime = gtime;
    }

    public void setHeartRates(List<PulseEntity> heartRates) {
        this.heartRates = heartRates;
    }
}
