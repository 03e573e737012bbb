/*
 * Holds a short flag and an int count, both zero until set, with no checks on either value.
 */
package com.calrovia.ble.bean;

public class ShortIntPair {

    private short flag;

    private int count;

    public short getFlag() {
        return flag;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setFlag(short flag) {
        this.flag = flag;
    }

    public int getCount() {
        return count;
    }

}
