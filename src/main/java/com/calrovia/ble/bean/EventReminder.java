/*
 * Read-only reminder definition fixed by one ten-argument constructor: a numeric type, text, an on
 * flag, hour and minute, the weekdays it repeats on, the page to show, and duration, repeat and
 * interval values.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.CustomPageItem;
import com.calrovia.ble.bean.enums.Weekday;
import java.util.List;

/** 事件提醒: time 为重复的星期, category 为显示的页面 */
public class EventReminder {
    private int type;
    private String content;
    private boolean enabled;
    private int hour;
    private int minute;
    private List<Weekday> time;
    private CustomPageItem category;
    private int duration;
    private int repeat;
    private int interval;

    /**
     * The arguments end with duration, repeat and interval, three ints that compile in any order,
     * so swapping them goes unnoticed. Hour and minute are not range-checked.
     */
    public EventReminder(int type, String content, boolean enabled, int hour, int minute, List<Weekday> time, CustomPageItem category, int duration, int repeat, int interval) {
        this.type = type;
        this.content = content;
        this.enabled = enabled;
        this.hour = hour;
        this.minute = minute;
        // Stores the caller's list itself, so later changes by the caller show through getTime;
        // null is accepted.
        this.time = time;
        this.category = category;
        this.duration = duration;
        this.repeat = repeat;
        this.interval = interval;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public List<Weekday> getTime() {
        return time;
    }

    public CustomPageItem getCategory() {
        return category;
    }

    public int getDuration() {
        return duration;
    }

    public int getRepeat() {
        return repeat;
    }

    public int getInterval() {
        return interval;
    }
}
