/*
 * Parsed detail of the daily summary, with one nested bean per kind of measurement, each holding
 * its latest values as text. Gson fills the private fields by reflection, matching JSON keys to
 * field names by default. The field names are therefore the wire format, and renaming one leaves
 * it null without any error. Every class here is Serializable, so the whole tree, nested beans
 * included, can be written as one object. ClingSyncManager passes one of these to its callback
 * after a band upload.
 */
package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

/** The day's latest values of each measurement (/everyDay). */
public class EveryDayEntity implements Serializable {
    /**
     * A measurement missing from the response leaves its field null, so each getter of this class
     * may return null and callers must check before reading nested values.
     */
    private BloodPressBean bloodPress;
    private WeightBean weight;
    private SportBean sport;
    private BloodSugarBean bloodSugar;
    private SleepBean sleep;
    private HbA1cBean hbA1c;
    private BloodLipidBean bloodLipid;
    private BloodOxygenBean bloodOxygen;
    private UricAcidBean uricAcid;
    private WaistLineBean waistLine;
    private TemperatureBean temperature;
    private HeartRateBean heartRate;
    /**
     * By default Gson reads this field from the key ecgBean, since it uses the field name as the
     * key.
     */
    private EcgBean ecgBean;
    /**
     * Typed Object, so Gson fills it with its generic form: a map for a JSON object, a list for an
     * array, and a String, Double or Boolean for a primitive. Callers must check the type and
     * cast.
     */
    private Object pillow;

    public BloodPressBean getBloodPress() {
        return bloodPress;
    }

    public WeightBean getWeight() {
        return weight;
    }

    public SportBean getSport() {
        return sport;
    }

    public BloodSugarBean getBloodSugar() {
        return bloodSugar;
    }

    public SleepBean getSleep() {
        return sleep;
    }

    public HbA1cBean getHbA1c() {
        return hbA1c;
    }

    public BloodLipidBean getBloodLipid() {
        return bloodLipid;
    }

    public BloodOxygenBean getBloodOxygen() {
        return bloodOxygen;
    }

    public UricAcidBean getUricAcid() {
        return uricAcid;
    }

    public WaistLineBean getWaistLine() {
        return waistLine;
    }

    public TemperatureBean getTemperature() {
        return temperature;
    }

    public HeartRateBean getHeartRate() {
        return heartRate;
    }

    public EcgBean getEcgBean() {
        return ecgBean;
    }

    public Object getPillow() {
        return pillow;
    }

    /**
     * Pressures and pulse are Strings, so a value such as "120" must be parsed before any
     * comparison, and each may be null when its key is absent.
     */
    public static class BloodPressBean implements Serializable {
        private String type;
        private String highPress;
        private String lowPress;
        private String pulse;
        private String description;

        public String getType() {
            return type;
        }

        public String getHighPress() {
            return highPress;
        }

        public String getLowPress() {
            return lowPress;
        }

        public String getPulse() {
            return pulse;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The largest bean: each scale value such as bmi has a matching ...State text field beside it,
     * for example bmi with bmiState and water with waterState.
     */
    public static class WeightBean implements Serializable {
        private String type;
        private String weight;
        private String bmi;
        private String bf;
        private String bmr;
        private String bodyAge;
        private String bone;
        private String infat;
        private String muscle;
        private String sfat;
        private String water;
        private String description;
        private String bfState;
        private String bmiState;
        private String bmrState;
        private String bodyAgeState;
        private String boneState;
        private String infatState;
        private String muscleState;
        private String sfatState;
        private String waterState;

        /** A scale reading as measured here (type "4" marks the LS scale). */
        public WeightBean(String bf, String bmi, String bmr, String bodyAge, String bone, String infat,
                          String muscle, String sfat, String water, String weight, String type) {
            // The argument order differs from the field order, with bf first and weight and type
            // last, so callers must pass values in this signature's order. An instance built here
            // leaves description and every ...State field null. The class has no no-argument
            // constructor, so Gson does not run this constructor and fills every field from JSON
            // instead.
            this.bf = bf;
            this.bmi = bmi;
            this.bmr = bmr;
            this.bodyAge = bodyAge;
            this.bone = bone;
            this.infat = infat;
            this.muscle = muscle;
            this.sfat = sfat;
            this.water = water;
            this.weight = weight;
            this.type = type;
        }

        public String getType() {
            return type;
        }

        public String getWeight() {
            return weight;
        }

        public String getBmi() {
            return bmi;
        }

        public String getBf() {
            return bf;
        }

        public String getBmr() {
            return bmr;
        }

        public String getBodyAge() {
            return bodyAge;
        }

        public String getBone() {
            return bone;
        }

        public String getInfat() {
            return infat;
        }

        public String getMuscle() {
            return muscle;
        }

        public String getSfat() {
            return sfat;
        }

        public String getWater() {
            return water;
        }

        public String getDescription() {
            return description;
        }

        public String getBfState() {
            return bfState;
        }

        public String getBmiState() {
            return bmiState;
        }

        public String getBmrState() {
            return bmrState;
        }

        public String getBodyAgeState() {
            return bodyAgeState;
        }

        public String getBoneState() {
            return boneState;
        }

        public String getInfatState() {
            return infatState;
        }

        public String getMuscleState() {
            return muscleState;
        }

        public String getSfatState() {
            return sfatState;
        }

        public String getWaterState() {
            return waterState;
        }
    }

    /**
     * runSteps, runGoal, runDistance and progress are all text, so any arithmetic on them, such as
     * comparing steps with the goal, needs parsing and a null check first.
     */
    public static class SportBean implements Serializable {
        private String type;
        private String recordDate;
        private String runGoal;
        private String runSteps;
        private String runDistance;
        private String activeCalories;
        private String progress;
        private String point;

        public String getType() {
            return type;
        }

        public String getRecordDate() {
            return recordDate;
        }

        public String getRunGoal() {
            return runGoal;
        }

        public String getRunSteps() {
            return runSteps;
        }

        public String getRunDistance() {
            return runDistance;
        }

        public String getActiveCalories() {
            return activeCalories;
        }

        public String getProgress() {
            return progress;
        }

        public String getPoint() {
            return point;
        }
    }

    /**
     * Two sugar values kept side by side as text; each may be null on its own if its key is
     * missing.
     */
    public static class BloodSugarBean implements Serializable {
        private String type;
        private String bloodSugar;
        private String emptyBloodSugar;
        private String description;

        public String getType() {
            return type;
        }

        public String getBloodSugar() {
            return bloodSugar;
        }

        public String getEmptyBloodSugar() {
            return emptyBloodSugar;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Holds durations and clock times as text, so their format is whatever the response sends;
     * nothing here parses or checks them.
     */
    public static class SleepBean implements Serializable {
        private String type;
        private String recordDate;
        private String sleepGoal;
        private String sleepTime;
        private String deepSleep;
        private String lightSleep;
        private String dreamTime;
        private String asleepTime;
        private String awakeTime;
        private String progress;
        private String point;

        public String getType() {
            return type;
        }

        public String getRecordDate() {
            return recordDate;
        }

        public String getSleepGoal() {
            return sleepGoal;
        }

        public String getSleepTime() {
            return sleepTime;
        }

        public String getDeepSleep() {
            return deepSleep;
        }

        public String getLightSleep() {
            return lightSleep;
        }

        public String getDreamTime() {
            return dreamTime;
        }

        public String getAsleepTime() {
            return asleepTime;
        }

        public String getAwakeTime() {
            return awakeTime;
        }

        public String getProgress() {
            return progress;
        }

        public String getPoint() {
            return point;
        }
    }

    /**
     * One value with its type and description, the same read-only text layout as the other
     * single-value beans.
     */
    public static class HbA1cBean implements Serializable {
        private String type;
        private String hbA1c;
        private String description;

        public String getType() {
            return type;
        }

        public String getHbA1c() {
            return hbA1c;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Four values, each with a matching ...Type text: tc pairs with tcType, tg with tgType, ldl
     * with ldlType and hdl with hdlType.
     */
    public static class BloodLipidBean implements Serializable {
        private String type;
        private String tc;
        private String tg;
        private String ldl;
        private String hdl;
        private String tcType;
        private String tgType;
        private String ldlType;
        private String hdlType;

        public String getType() {
            return type;
        }

        public String getTc() {
            return tc;
        }

        public String getTg() {
            return tg;
        }

        public String getLdl() {
            return ldl;
        }

        public String getHdl() {
            return hdl;
        }

        public String getTcType() {
            return tcType;
        }

        public String getTgType() {
            return tgType;
        }

        public String getLdlType() {
            return ldlType;
        }

        public String getHdlType() {
            return hdlType;
        }
    }

    /**
     * Three values plus type and description, all kept as the text received.
     */
    public static class BloodOxygenBean implements Serializable {
        private String type;
        private String spo2;
        private String pr;
        private String pi;
        private String description;

        public String getType() {
            return type;
        }

        public String getSpo2() {
            return spo2;
        }

        public String getPr() {
            return pr;
        }

        public String getPi() {
            return pi;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * The value comes together with a normalRange text, so the range is supplied by the response
     * and not computed here.
     */
    public static class UricAcidBean implements Serializable {
        private String type;
        private String uricAcid;
        private String normalRange;
        private String description;

        public String getType() {
            return type;
        }

        public String getUricAcid() {
            return uricAcid;
        }

        public String getNormalRange() {
            return normalRange;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Same layout as UricAcidBean: one value, normalRange, type and description.
     */
    public static class WaistLineBean implements Serializable {
        private String type;
        private String waistline;
        private String normalRange;
        private String description;

        public String getType() {
            return type;
        }

        public String getWaistline() {
            return waistline;
        }

        public String getNormalRange() {
            return normalRange;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Same layout again; temperature stays text, so a reading such as "36.5" needs parsing before
     * any comparison.
     */
    public static class TemperatureBean implements Serializable {
        private String type;
        private String temperature;
        private String normalRange;
        private String description;

        public String getType() {
            return type;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getNormalRange() {
            return normalRange;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * A single heart rate as text together with its type and description.
     */
    public static class HeartRateBean implements Serializable {
        private String type;
        private String heartRate;
        private String description;

        public String getType() {
            return type;
        }

        public String getHeartRate() {
            return heartRate;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Also the record type of EcgActivity's history list, where id builds the delete URL and
     * recordDate, heartRate and result fill the header and the rows.
     */
    public static class EcgBean implements Serializable {
        private String id;
        private String recordDate;
        private String type;
        private String result;
        private String heartRate;
        private String description;

        public String getId() {
            return id;
        }

        public String getRecordDate() {
            return recordDate;
        }

        public String getType() {
            return type;
        }

        public String getResult() {
            return result;
        }

        public String getHeartRate() {
            return heartRate;
        }

        public String getDescription() {
            return description;
        }
    }
}
