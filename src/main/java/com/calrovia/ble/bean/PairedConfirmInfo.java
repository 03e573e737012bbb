/*
 * Carries a pairing confirmation: the state is fixed at construction, while the bind value is
 * optional and stays 0 until setBindValue is called.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.enums.PairedConfirmState;

/** 绑定确认 (sendCommand 的 CMD_PAIRED_CONFIRM 数据): 确认与否, 以及写入设备的绑定值 */
public class PairedConfirmInfo {

    private final PairedConfirmState state;
    private int bindValue;

    public PairedConfirmInfo(PairedConfirmState state) {
        this.state = state;
    }

    public PairedConfirmState getState() {
        return state;
    }

    public int getBindValue() {
        return bindValue;
    }

    public void setBindValue(int bindValue) {
        this.bindValue = bindValue;
    }
}
