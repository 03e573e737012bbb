/*
 * Immutable holder for one body-composition result. The constructor takes all six values at once
 * and the getters hand them back unchanged, so one result can be passed around without being
 * copied. Nothing here computes or range-checks the values, so NaN or negative numbers are stored
 * and reported as given.
 */
package com.calrovia.ble.bean;

/** 体脂计算结果: BMI, 体脂率 %, 水分率 %, 肌肉率 %, 内脏脂肪等级, 基础代谢 kcal/天 */
public class CalculationResult {

    private final double bmi;
    private final double bodyFatRatio;
    private final double bodyWaterRatio;
    private final double muscleMassRatio;
    private final double visceralFatLevel;
    private final double basalMetabolism;

    /**
     * Arguments must come in the same order as the fields; all six are doubles, so swapping two
     * still compiles without complaint.
     */
    public CalculationResult(double bmi, double bodyFatRatio, double bodyWaterRatio, double muscleMassRatio,
            double visceralFatLevel, double basalMetabolism) {
        this.bmi = bmi;
        this.bodyFatRatio = bodyFatRatio;
        this.bodyWaterRatio = bodyWaterRatio;
        this.muscleMassRatio = muscleMassRatio;
        this.visceralFatLevel = visceralFatLevel;
        this.basalMetabolism = basalMetabolism;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRatio() {
        return bodyFatRatio;
    }

    public double getBodyWaterRatio() {
        return bodyWaterRatio;
    }

    public double getMuscleMassRatio() {
        return muscleMassRatio;
    }

    public double getVisceralFatLevel() {
        return visceralFatLevel;
    }

    public double getBasalMetabolism() {
        return basalMetabolism;
    }

    @Override
    public String toString() {
        return "CalculationResult [bmi=" + bmi + ", fat=" + bodyFatRatio + ", water=" + bodyWaterRatio + ", muscle="
                + muscleMassRatio + ", visceralFat=" + visceralFatLevel + ", bmr=" + basalMetabolism + "]";
    }
}
