/*
 * Drives the Cling band through one shared instance. A page calls init with an Activity, a tip
 * view and a SyncCallback, then calls connect. The SDK listener marks the device connected and
 * asks for the day's data, and upload posts steps and heart rate to /device/wristband; the parsed
 * EveryDayEntity or an error message then goes to the callback. A separate path, sync, posts the
 * bound or unbound state to /device/binding and stores it in the application only on success. The
 * connection flags are static, so every caller sees the same state.
 */
package com.elvitec.android.aoyahealth.cling;

import android.app.Activity;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hicling.clingsdk.ClingSdk;
import com.hicling.clingsdk.listener.OnBleListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;

/**
 * Cling 手环同步：经 ClingSdk 连接手环，读取当天数据（步数、心率），上传到 /device/wristband。
 */
public class ClingSyncManager {
    /**
     * Public and static, so any class can read or write it directly; in this class only
     * init(Activity) sets it.
     */
    public static boolean sdkInitialized;
    /**
     * Written by the SDK's connect and disconnect callbacks below; isConnected reads it.
     */
    public static boolean deviceConnected;
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final ClingSyncManager instance = new ClingSyncManager();
    private Activity activity;
    private TextView tipView;
    private SyncCallback callback;
    /**
     * In sync, decides between sending a binding (brand CLING and the SDK device id) and an
     * unbinding (empty brand and id).
     */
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
        // Each call replaces the activity, tip view and callback left by an earlier page, so
        // results always go to the page that called init last.
        this.activity = activity;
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
        // The id is kept for upload, which runs later from the SDK callback rather than in this
        // call.
        this.userId = userId;
        // Without an activity from init, no connection is attempted and the failure path reports
        // the band as not found.
        if (activity == null) {
            fail("未找到Cling手环");
            return;
        }
        ClingSdk.connectDevice(activity, new OnBleListener.OnDeviceListener() {
            @Override
            public void onDeviceConnected() {
                deviceConnected = true;
                setTip("连接成功！正在同步数据...");
                // Only requests the data; the SDK answers through onDayData, and each call of
                // onDayData starts its own upload.
                ClingSdk.loadDeviceData();
            }

            @Override
            public void onDeviceDisconnected() {
                deviceConnected = false;
            }

            @Override
            public void onConnectFailed() {
                fail("未找到Cling手环");
            }

            @Override
            public void onDayData(int steps, int heartRate) {
                upload(steps, heartRate);
            }
        });
    }

    /** 当天步数与最近心率，按手环数据的格式上传 */
    private void upload(int steps, int heartRate) {
        Date now = new Date();
        // Both formats use the same now, so the day and the minute always agree, and they use the
        // device's default time zone. For example, 8000 steps and heart rate 72 give data
        // {"sport":[{"dateTime":"<yyyyMMdd>","steps":8000}],"fullDayHeartRateData":[{"gt":"<yyyyMMddHHmm>","gv":72}]}.
        String data = "{\"sport\":[{\"dateTime\":\"" + new SimpleDateFormat("yyyyMMdd").format(now) + "\",\"steps\":" + steps
                + "}],\"fullDayHeartRateData\":[{\"gt\":\"" + new SimpleDateFormat("yyyyMMddHHmm").format(now) + "\",\"gv\":" + heartRate + "}]}";
        // realTimeSteps repeats the step count as a plain parameter next to the JSON in data.
        HttpUtils.post("/device/wristband")
                .addParams("userId", userId)
                .addParams("model", "CLING")
                .addParams("realTimeSteps", String.valueOf(steps))
                .addParams("data", data)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        fail("数据上传失败");
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The TypeToken keeps the generic type, so Gson builds an EveryDayEntity
                        // for detail instead of a map.
                        BaseEntity<EveryDayEntity> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<EveryDayEntity>>() {
                        }.getType());
                        // Only code "200" counts as success. An empty body parses to null, and
                        // that case and any other code both go to fail.
                        if (entity != null && "200".equals(entity.getCode())) {
                            if (callback != null) {
                                callback.onSuccess(entity.getDetail());
                            }
                        } else {
                            fail(entity == null ? "数据上传失败" : entity.getDescription());
                        }
                    }
                });
    }

    /**
     * Null-checked because init(String) never sets a tip view; in that case messages go only to
     * the callback.
     */
    private void setTip(String msg) {
        if (tipView != null) {
            tipView.setText(msg);
        }
    }

    public void startSync(String userId) {
        connect(userId);
    }

    /** 绑定状态改变后同步设置：绑定（品牌 CLING 与手环 id）或解绑提交到服务器，成功后记下绑定状态 */
    public void sync(final ClingSyncCallback2 callback) {
        final KYunHealthApplication app = KYunHealthApplication.getInstance();
        // When unbinding, an empty id is both sent and stored.
        final String deviceId = deviceBound ? ClingSdk.getDeviceId() : "";
        // The path carries the logged-in user's id, and model is always Pace.
        HttpUtils.request("/device/binding/" + app.getLoginUserId())
                .addParams("brand", deviceBound ? "CLING" : "").addParams("model", "Pace")
                .addParams("deviceId", deviceId)
                .build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(app, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            // Application state changes only after the server confirms, so a
                            // failed request leaves the earlier binding recorded.
                            app.setClingBand(deviceBound);
                            app.setClingDeviceId(deviceId);
                            callback.onSyncFinished();
                        } else {
                            ToastUtils.show(app, entity == null ? app.getString(R.string.default_toast_server_back_error) : entity.getDescription());
                        }
                    }
                });
    }

    /**
     * Every failure shows the message in the tip view and passes it to the callback, each only if
     * it has been set.
     */
    private void fail(String msg) {
        setTip(msg);
        if (callback != null) {
            callback.onFailure(msg);
        }
    }
}
