package com.elvitec.android.aoyahealth.cling;

import android.app.Activity;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.entity.EveryDayEntity;

/**
 * Cling 手环同步。Cling SDK 在本工程中是替身，没有已注册的手环，连接与同步都报告失败。
 */
public class ClingSyncManager {
    public static boolean sdkInitialized;
    public static boolean deviceConnected;
    private static final ClingSyncManager instance = new ClingSyncManager();
    private TextView tipView;
    private SyncCallback callback;
    private boolean deviceBound;
    private String userId;

    public interface SyncCallback {
        void onSuccess(EveryDayEntity entity);

        void onFailure(String msg);
    }

    public interface ClingSyncCallback2 {
        void onSyncFinished();
    }

    public static ClingSyncManager getInstance() {
        return instance;
    }

    /** 初始化 SDK（应用启动时） */
    public void init(Activity activity) {
        sdkInitialized = true;
    }

    /** screenType: 0 运动, 1 睡眠, 2 心率。点击连接前绑定提示文字与回调 */
    public void init(int screenType, Activity activity, TextView tipView, SyncCallback callback) {
        this.tipView = tipView;
        this.callback = callback;
    }

    public void init(String userId) {
        this.userId = userId;
    }

    public boolean isConnected() {
        return deviceConnected;
    }

    public void setDeviceBound(boolean bound) {
        deviceBound = bound;
    }

    /** 连接手环并同步数据 */
    public void connect(String userId) {
        this.userId = userId;
        if (!deviceConnected) {
            fail("未找到Cling手环");
        }
    }

    public void startSync(String userId) {
        connect(userId);
    }

    /** 绑定状态改变后同步设置 */
    public void sync(ClingSyncCallback2 callback) {
        callback.onSyncFinished();
    }

    private void fail(String msg) {
        if (tipView != null) {
            tipView.setText(msg);
        }
        if (callback != null) {
            callback.onFailure(msg);
        }
    }
}
