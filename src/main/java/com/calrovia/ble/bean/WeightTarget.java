/*
 * An immutable weight target for one slot; both values are set only in the constructor, and the
 * slot number is not checked.
 */
package com.calrovia.ble.bean;

/** 体重目标 (kg) */
public class WeightTarget {
    private int slot;
    private float target;

    public WeightTarget(int slot, float target) {
        this.slot = slot;
        this.target = target;
    }

    public int getSlot() {
        return slot;
    }

    public float getTarget() {
        return target;
    }
}
