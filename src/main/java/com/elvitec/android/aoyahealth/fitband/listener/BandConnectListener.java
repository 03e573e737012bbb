/*
 * Callbacks from BandConnection, all delivered on the main thread. Connection callbacks come first
 * (connected, then services ready, or failed or disconnected), and reply callbacks follow
 * commands, each chosen by the reply line's prefix.
 */
package com.elvitec.android.aoyahealth.fitband.listener;

import android.content.Context;
import android.content.Intent;

/**
 * BandConnection 的连接状态与手环回复。文字回复按行（含 "\r\n"）送出，数据模式下为十六进制文字。
 */
public interface BandConnectListener {
    /** GATT 已连接，服务尚未就绪 */
    default void onConnected(Context context, Intent intent) {
    }

    /**
     * Called when a link ends without ever having reached the connected state.
     */
    default void onConnectFailed(Context context, Intent intent) {
    }

    /**
     * Called when a link that had been connected ends; the connection is already closed by then.
     */
    void onDisconnected(Context context, Intent intent);

    /** 服务与通知已就绪，可以发命令 */
    void onServicesReady(Context context, Intent intent);

    /** AT+DEST 的回复 */
    void onStepTargetResponse(String response);

    /** HEIGHT、DT、WEIGHT、HBK、slptime 的回复 */
    void onCommandResponse(String response);

    /** AT+BOND 的回复 */
    void onBandBinded(String response);

    /** 数据模式下收到的内容（十六进制） */
    void onDataReceived(String hex);

    /** AT+PACE 的回复（十六进制） */
    void onRealTimeSteps(String hex);

    /** 其他回复 */
    void onMessage(String response);

    /** AT+HR24 的回复 */
    void on24HeartRate(String response);

    /** AT+VER 的回复中的版本号 */
    void onVersion(String version);
}
