/*
 * Glucose reading filled through setters; concentration, unit and time can be written, but this
 * class offers no way to read them back.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.ConcentrationUnit;

/** 血糖数据 */
public class GlucoseData extends DeviceMeasure {
    private float concentration;
    private ConcentrationUnit unit;
    private int utc;

    public void setConcentration(float concentration) {
        this.concentration = concentration;
    }

    public void setUnit(ConcentrationUnit unit) {
        this.unit = unit;
    }

    public void setUtc(int utc) {
        this.utc = utc;
    }
}
