/*
 * Receives every band notification as hex text, in both text and data mode, alongside the routed
 * callbacks.
 */
package com.elvitec.android.aoyahealth.fitband.listener;

/**
 * 手环每次通知的原始数据（"%02X " 十六进制文字）
 */
public interface BandDataListener {
    void onData(String hex);
}
