/*
 * Collects four lists, one per kind of data, each set through its setter before the object goes to
 * Gson. The field names act as the JSON keys, so renaming one changes the payload.
 */
package com.elvitec.android.aoyahealth.entity;

import java.util.List;

/** Body of the /device/wristband upload (serialised with Gson). */
public class SportFitbandDataEntity {
    private List<SportEntity> sport;
    private List<SleepEntity> sleep;
    /**
     * Holds bare PulseEntity readings, whereas heartRateData holds PulseSleepEntity groups, each
     * with its own gtime and nested readings.
     */
    private List<PulseEntity> fullDayHeartRateData;
    private List<PulseSleepEntity> heartRateData;

    public void setSport(List<SportEntity> sport) {
        this.sport = sport;
    }

    public void setSleep(List<SleepEntity> sleep) {
        this.sleep = sleep;
    }

    public void setFullDayHeartRateData(List<PulseEntity> fullDayHeartRateData) {
        this.fullDayHeartRateData = fullDayHeartRateData;
    }

    public void setHeartRateData(List<PulseSleepEntity> heartRateData) {
        this.heartRateData = heartRateData;
    }
}
