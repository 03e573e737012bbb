/*
 * Scale user profile with setters for age, gender, height, weight, unit, athlete flag, activity
 * level and bind value. toBytes hands the whole object to CommandBuilder to build the user-info
 * command, and getConfigData turns those bytes into hex text. Gender defaults to MALE and the unit
 * to kilograms, so a profile with only some setters called still has a gender and a unit.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.Gender;
import com.calrovia.ble.bean.enums.WeightUnit;
import com.calrovia.ble.command.CommandBuilder;
import com.calrovia.ble.util.ByteUtils;

/** 体重秤用户资料: 身高 (cm), 体重 (kg), 步幅 (m) */
public class ProductUserInfo extends DeviceMeasure {

    private int age;
    private Gender gender = Gender.MALE;
    private float height;
    private float weight;
    private WeightUnit weightUnit = WeightUnit.UNIT_KG;
    private boolean athlete;
    private int activityLevel;
    /**
     * stride has a getter but no setter, so it stays 0 within this class.
     */
    private float stride;
    private int bindValue;
    /**
     * Declares its own deviceId, hiding the one in DeviceMeasure. getDeviceId and setDeviceId here
     * use this field, and the inherited field is left untouched.
     */
    private String deviceId;

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public int getHeightCm() {
        // Rounds to the nearest whole centimetre: 170.4 gives 170 and 170.5 gives 171.
        return Math.round(height);
    }

    public void setHeight(float heightCm) {
        this.height = heightCm;
    }

    public float getWeightKg() {
        return weight;
    }

    public void setWeight(float weightKg) {
        this.weight = weightKg;
    }

    public void setWeightUnit(WeightUnit weightUnit) {
        this.weightUnit = weightUnit;
    }

    public boolean isMetric() {
        // Any unit other than UNIT_KG, including null, counts as not metric.
        return weightUnit == WeightUnit.UNIT_KG;
    }

    public void setAthlete(boolean athlete) {
        this.athlete = athlete;
    }

    public int getActivityLevel() {
        return activityLevel;
    }

    public void setActivityLevel(int activityLevel) {
        this.activityLevel = activityLevel;
    }

    public float getStride() {
        return stride;
    }

    public void setBindValue(int bindValue) {
        this.bindValue = bindValue;
    }

    /** the device the profile is for (its broadcast id) */
    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /** the user-info command written to the scale */
    public byte[] toBytes() {
        return CommandBuilder.buildWeightUserInfoPacket(this);
    }

    /** toBytes as hex text */
    public String getConfigData() {
        return ByteUtils.toHexString(toBytes());
    }

    @Override
    public String toString() {
        return "ProductUserInfo [age=" + age + ", gender=" + gender + ", height=" + height + ", weight=" + weight
                + ", unit=" + weightUnit + ", athlete=" + athlete + ", activityLevel=" + activityLevel + "]";
    }
}
