package com.calrovia.ble.command.protocol;

/** 流程队列中的一步, 可带要写入设备的数据 */
public class FlowStep {

    private final DfuStep step;
    private byte[] data;

    public FlowStep(DfuStep step, byte[] data) {
        this.step = step;
        this.data = data;
    }

    public DfuStep getStep() {
        return step;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return String.valueOf(step);
    }
}
