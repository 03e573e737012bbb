/*
 * Maps each record kind name to a layout string and builds a parsed ParseNode on request. The map
 * is filled once when the class loads and is only read afterwards. Because getNode returns a new
 * node each time, one reader's skip, moveOffset or setFieldLength calls never affect another
 * reader.
 */
package com.calrovia.ble.parse.payload;

import java.util.HashMap;
import java.util.Map;

/**
 * The record layouts RecordParser reads, by node name (see ParseNode for the notation, ParseUtil
 * for the types). Settings are read in the layout CommandBuilder writes them.
 */
public class ConfigLoader {

    /**
     * Shared sport layout whose pauseTime table sits between fields, so a reader must call skip
     * with the pauseTimes count or the table takes 0 rows and the fields after it start right
     * after pauseTimes.
     */
    private static final String SPORT = "cmd:1:h,pauseTimes:1,[pauseTime:4],time:2,steps:4,calories:4,maxHR:1,avgHR:1,maxSpeed:2,avgSpeed:2,distance:4";
    private static final Map<String, String> NODES = new HashMap<String, String>();

    static {
        // A spec with no brackets has only fields before the table, so its node has no table rows.
        NODES.put("pedometerDownloadInfo", "cmd:1:h,mac:6:h,model:5:s,softwareVersion:4:s,hardwareVersion:4:s,currentTimeZone:1:h,"
                + "heartRateCheckingFlag:1,startTimeOfCheckingHeartRate:2:t,endTimeOfCheckingHeartRate:2:t");
        NODES.put("pedometerMeasurementPerTime", "cmd:1:h,[steps:4,utc:4,exerciseAmount:4:f,calories:4:f,intensity:1,sleep:1,status:1:w,batteryVoltage:2:v]");
        NODES.put("pedometerMeasurementDetail", "cmd:1:h,[index:1,type:1,steps:4,utc:4,exerciseAmount:4:f,calories:4:f,intensity:1,sleep:1,status:1:w,batteryVoltage:2:v]");
        // Here the table is last, so its row count comes from the message size: the 12 header
        // bytes are followed by rows of 3 bytes.
        NODES.put("20secondSteps", "cmd:1:h,utc:4,remainCount:2,batteryVoltage:2:v,[steps:2:b,repeat:1]");
        NODES.put("notZippingData", "cmd:1:h,utc:4,deltaUtc:2,remainCount:2,[value:1]");
        NODES.put("upZippingData", "cmd:1:h,reserved:10,deltaUtc:2,utc:4,remainCount:2,currentUploadingCount:1,[value:1]");
        NODES.put("pedometerSleepData", "cmd:1:h,utc:4,remainCount:2,currentUploadingCount:1,[value:1]");
        NODES.put("calorieData", "cmd:1:h,utc:4,deltaUtc:2,remainCount:2,currentUploadingCount:1,[calorie:2]");
        NODES.put("heartRateStatisticsData", "cmd:1:h,utc:4,heartRateRange1:1,heartRateRange2:1,heartRateRange3:1");
        NODES.put("swimmingData", "cmd:1:h,startUtc:4,endUtc:4,totalTime:2,laps:2,totalCalories:2");
        NODES.put("runningStatus", "cmd:1:h,pauseTimes:1,[pauseTime:4],runningTime:2,steps:4,calories:4,maxHR:1,avgHR:1,maxPitch:2,avgPitch:2");
        // Only the field time:2 is renamed, because pauseTime:4 has a capital T; the result keeps
        // SPORT's speed fields, which runningStatus lacks.
        NODES.put("runningStatusSpeed", SPORT.replace("time:2", "runningTime:2"));
        NODES.put("healthWalking", SPORT.replace("time:2", "healthWalkingTime:2"));
        // These nine kinds share SPORT unchanged.
        for (String sport : new String[] { "CyclingData", "BodyBuildingData", "BasketballData", "FootballData", "BadmintonData",
                "VolleyballData", "PingPongData", "YogaData", "GamingData" }) {
            NODES.put(sport, SPORT);
        }
        NODES.put("heartBeatData", "cmd:1:h,flag:1,utc:4,remainCount:2,currentUploadingCount:1,[interval:2,beat:1]");
        NODES.put("sportPace", "cmd:1:h,utc:4,deltaUtc:2,remainCount:2,currentUploadingCount:1,[pace:2]");
        NODES.put("flash", "cmd:1:h,flashType:1,startUtc:4,endUtc:4,count:2");
        NODES.put("userInfo", "cmd:1:h,clearData:1,startUtc:4:f,endUtc:4:f,targetState:1,weekTarget:4:f");
        NODES.put("alarmSetting", "cmd:1:h,type:1,alarmSwitch:1,alarmNumbers:1,"
                + "[index:1,switch:1,time:2:t,week:1,mode:1,duration:1,startIntensity:1,endIntensity:1]");
        NODES.put("callingRemind", "cmd:1:h,type:1,remindSwitch:1,remindDelay:1,remindType:1,remindTime:1,remindStrengthA:1,remindStrengthB:1");
        NODES.put("hrDetectionSetting", "cmd:1:h,detecttingSwitch:1,startDetection:2:t,endDetection:2:t");
        NODES.put("sedentarySetting", "cmd:1:h,type:1,sedentarySwitch:1,sedentaryNumbers:1,"
                + "[index:1,switch:1,start:2:t,end:2:t,week:1,mode:1,duration:1,startIntensity:1,endIntensity:1]");
        NODES.put("antilostSetting", "cmd:1:h,antilostSwitch:1,distance:1");
        NODES.put("fatScalData", "cmd:1:h,userId:1,weight:4:f,utc:4,5kImpedance:2,50kImpedance:2,measurementStatus:1:m");
        NODES.put("wechatGlucoseData", "cmd:1:h,flag:1,utc:4,glucoseConcentration:4:f");
    }

    /** a fresh node for the name, null when unknown */
    public ParseNode getNode(String name) {
        String spec = NODES.get(name);
        // Parsing happens on every call, so callers get a node they can change freely.
        return spec == null ? null : new ParseNode(spec);
    }
}
