/*
 * Keeps connection attempts in insertion order in a list that only grows and is never trimmed;
 * get(0) is the oldest and peek the newest.
 */
package com.calrovia.ble.core.exception.model;

import java.util.ArrayList;
import java.util.List;

/** 最近的连接尝试, 先进先出; peek 为最近加入的一次 */
public class GattEventQueue {

    private final List<GattEvent> events = new ArrayList<GattEvent>();

    public void add(GattEvent event) {
        events.add(event);
    }

    /** the i-th event, oldest first */
    public GattEvent get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to size() - 1.
        return events.get(index);
    }

    /** the newest event, null when empty */
    public GattEvent peek() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    public int size() {
        return events.size();
    }
}
