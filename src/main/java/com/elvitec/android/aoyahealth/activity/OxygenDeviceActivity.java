/*
 * Runs a pulse-oximeter measurement screen over Bluetooth LE. Pressing start asks for location
 * permission, makes sure Bluetooth is on and starts a BleScanner scan. The receiver turns scanner
 * and GATT broadcasts into handler messages that drive a spinning progress ring and a status line.
 * Once notifications are ready, initBleService builds a BleController on the scanner's static
 * gatt, and its OxygenDataCallback posts readings back to the same handler. A reading with a false
 * status ends the measurement, uploads the last SpO2, pulse rate and PI to the server, and stores
 * them on the application object. The flags deviceConnected, canSearch and pendingScanUi are
 * shared by the receiver, the handler and startScan, and they decide whether another press may
 * scan again.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sdk.oximeter.core.BleController;
import com.sdk.oximeter.core.OximeterCallback;
import com.sdk.oximeter.data.OximeterData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.KYHistoryOxygenActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BloodRedEntity.BloodRedDataMap;
import com.elvitec.android.aoyahealth.healforse.service.BleGattManager;
import com.elvitec.android.aoyahealth.healforse.service.BleNotifier;
import com.elvitec.android.aoyahealth.healforse.service.BleScanner;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Every Bluetooth event reaches the views through the handler, so all view updates run in
 * handleMessage on the thread that created the activity.
 */
public class OxygenDeviceActivity extends BaseActivity {

    /**
     * These private codes share one number space with the public codes below, so each value must
     * stay distinct for the handler's switch.
     */
    private static final byte MSG_GATT_DISCONNECTED = 0x11;

    private static final byte MSG_NOTIFY_SUCCESS = 0x12;
    private static final int REQUEST_ENABLE_BLUETOOTH = 100;

    public static final byte MSG_DATA = 0x01;
    public static final byte MSG_RESERVED_2 = 0x02;
    public static final byte MSG_RESERVED_3 = 0x03;
    public static final byte MSG_PULSE_OFF = 0x04;
    public static final byte MSG_DEVICE_INFO = 0x05;
    public static final byte MSG_MEASURE_END = 0x06;
    public static final byte MSG_SCAN_START = 0x07;
    public static final byte MSG_FIND_DEVICE = 0x08;
    public static final byte MSG_SEARCH_TIMEOUT = 0x09;
    public static final byte MSG_GATT_CONNECTED = 0x10;

    /**
     * Both lists are filled by onRecordsReceived and cleared when a reading arrives with a false
     * status. Being static, they outlive any single instance of this screen.
     */
    public static List<OximeterData.OximeterRecord> pendingRecords = new ArrayList<OximeterData.OximeterRecord>();
    public static List<OximeterData.OximeterRecord> recordHistory = new ArrayList<OximeterData.OximeterRecord>();

    private RelativeLayout leftBottomLayout, rightBottomLayout;
    private ViewGroup leftLayout, middleLayout, rightLayout;
    private ActionBar actionBar = null;
    private KYunHealthApplication app;
    private BloodRedDataMap bloodRedData;
    private TextView commentText = null;
    private ImageView introduceImage;
    private RelativeLayout introduceDetailLayout;
    private ImageView indexImage;
    private boolean introduceShown = false;
    private boolean scanRequested = false;
    /**
     * Set true from device discovery until a disconnect or a search timeout. While it is true, a
     * later start press shows a toast instead of scanning again.
     */
    private boolean deviceConnected = false;
    private boolean firstScanAttempt = true;
    /**
     * One-shot flag read by the find-device and scan-start handler cases. The ring animates only
     * while it is set, and the handler clears it afterwards.
     */
    private boolean pendingScanUi = false;
    /**
     * Guards repeat scans. It is cleared when a second scan starts or a measurement ends, and set
     * again on a disconnect or a search timeout.
     */
    private boolean canSearch = true;
    private boolean destroyed = false;
    private boolean receiverRegistered = false;
    /**
     * The latest valid reading, kept as strings because they are sent unchanged as upload
     * parameters.
     */
    private String spo2Value = "";
    private String prValue = "";
    private String piValue = "";
    /**
     * Counts measure-end messages since the last upload started. It is reset in uploadMeasurement
     * and is only logged.
     */
    private int uploadCount = 0;
    /**
     * True once an upload starts, so repeated measure-end messages do not upload again.
     * MSG_NOTIFY_SUCCESS resets it.
     */
    private boolean uploading = false;
    /**
     * Set by the notification-success broadcast. releaseResources closes the scanner service only
     * when it is set.
     */
    private boolean notificationReady = false;
    /**
     * Makes the measuring text appear once per connection. A disconnect resets it.
     */
    private boolean firstMeasure = true;
    /**
     * Set by either back action. A late upload response then skips the points dialog.
     */
    private boolean exitRequested = false;
    private BluetoothAdapter defaultAdapter;
    private BluetoothAdapter bluetoothAdapter;
    private BleScanner bleScanner;
    private RelativeLayout enterDataLayout;
    private BleGattManager gattManager;
    private BleNotifier notifier;
    private BleController bleController;
    private TextView highNumText;
    private TextView lowNumText;
    private TextView pulseNumText;
    private TextView startButtonText;
    private ColorCircleRingProgressView progressView;
    private ColorCircleRingProgressView progressViewNoColor;
    private Animation loadingAnimation;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Find-device and scan-start show the ring and the status text only if
                // pendingScanUi was set, then clear it, so a repeated broadcast does not restart
                // the animation.
                case MSG_FIND_DEVICE:
                    if (pendingScanUi) {
                        LogUtils.d("oxy", "handle：连接中");
                        loadingAnimation = AnimationUtils.loadAnimation(OxygenDeviceActivity.this, R.anim.ky_loading_animation);
                        progressView.setVisibility(View.VISIBLE);
                        progressViewNoColor.setVisibility(View.GONE);
                        progressView.startAnimation(loadingAnimation);
                        commentText.setText((String) msg.obj);
                    }
                    pendingScanUi = false;
                    break;
                case MSG_SCAN_START:
                    if (pendingScanUi) {
                        loadingAnimation = AnimationUtils.loadAnimation(OxygenDeviceActivity.this, R.anim.ky_loading_animation);
                        progressView.setVisibility(View.VISIBLE);
                        progressViewNoColor.setVisibility(View.GONE);
                        progressView.startAnimation(loadingAnimation);
                        commentText.setText((String) msg.obj);
                    }
                    pendingScanUi = false;
                    break;
                // Restores the start label and swaps the animated ring for the static one, ready
                // for a new press.
                case MSG_GATT_DISCONNECTED:
                    startButtonText.setText(R.string.ky_str_blood_press_enter_star);
                    progressView.clearAnimation();
                    progressView.setVisibility(View.GONE);
                    progressViewNoColor.setVisibility(View.VISIBLE);
                    commentText.setText((String) msg.obj);
                    break;
                case MSG_SEARCH_TIMEOUT:
                    progressView.clearAnimation();
                    progressView.setVisibility(View.GONE);
                    progressViewNoColor.setVisibility(View.VISIBLE);
                    commentText.setText((String) msg.obj);
                    break;
                case MSG_PULSE_OFF:
                    LogUtils.d("oxy", "RECEIVEMSG_PULSE_OFF");
                    break;
                case MSG_DEVICE_INFO:
                    commentText.setText((String) msg.obj);
                    break;
                // Notifications are live, so the controller is built on the connected gatt. The
                // upload guard is also reset so the next measurement end can upload.
                case MSG_NOTIFY_SUCCESS:
                    initBleService();
                    uploading = false;
                    commentText.setText((String) msg.obj);
                    break;
                // deviceConnected stays true and canSearch becomes false, so a start press now
                // shows the connecting toast instead of scanning. The upload and the scanner stop
                // run only when no upload is in progress.
                case MSG_MEASURE_END:
                    deviceConnected = true;
                    canSearch = false;
                    progressView.clearAnimation();
                    progressView.setVisibility(View.GONE);
                    progressViewNoColor.setVisibility(View.VISIBLE);
                    startButtonText.setText(R.string.ky_str_blood_press_enter_star);
                    uploadCount++;
                    LogUtils.d("oxy", "关闭的次数" + uploadCount + uploading);
                    if (!uploading) {
                        uploadMeasurement();
                        bleScanner.stop();
                    }
                    LogUtils.d("oxy", "测量结束" + prValue + piValue + spo2Value);
                    break;
                // The measuring text is shown only on the first reading after a connection.
                case MSG_DATA:
                    if (firstMeasure) {
                        commentText.setText("测量中...");
                    }
                    firstMeasure = false;
                    boolean nStatus = msg.getData().getBoolean("nStatus");

                    // A false status ends the measurement. Stored records are dropped, and the end
                    // message is queued behind this one rather than handled inline. The upload
                    // then sends the values of the last reading that had a true status.
                    if (!nStatus) {
                        pendingRecords.clear();
                        recordHistory.clear();
                        handler.sendEmptyMessage(MSG_MEASURE_END);
                    } else {
                        LogUtils.d("oxy", "测量数据" + msg.getData());
                        // These keys match the ones OxygenDataCallback.onSpo2Data puts in the
                        // bundle. A zero value is shown as "--" by setValueText but is still
                        // stored as "0" for the upload.
                        int nSpO2 = msg.getData().getInt("nSpO2");
                        int nPR = msg.getData().getInt("nPR");
                        float fPI = msg.getData().getFloat("fPI");
                        float fPower = msg.getData().getFloat("nPower");
                        spo2Value = nSpO2 + "";
                        prValue = nPR + "";
                        piValue = fPI + "";
                        showSpo2(nSpO2 + "");
                        showPulseRate(nPR + "");
                        showPerfusion(fPI + "");
                    }
                    break;
                default:
                    break;
            }
        }

    };


    @Override
    protected int getLayoutId() {
        return R.layout.activity_oxy_gen_device;
    }

    @Override
    protected void initActionBar() {
        // The application object supplies the user id and holds the last uploaded values that
        // onResume shows.
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.oxygen);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View v) {
                // exitRequested is set before finish so that an upload response arriving after
                // leaving shows no points dialog.
                actionBar.settDisplayBackAsUpEnabled(false);
                exitRequested = true;
                finish();

            }
        });
        actionBar.setViewPlusVisibility(true);
        TextView viewPlus = (TextView) findViewById(R.id.actionbar_plus);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public void performAction(View v) {
                // Shares the root layout of the screen, with a fixed message and the point code
                // "30". The completion callback does nothing.
                ShareUtil.share(OxygenDeviceActivity.this, findViewById(R.id.ll_all), "监测血氧，关爱生命",
                        "30", new ShareUtil.ShareCallback() {
                            @Override
                            public void onComplete() {

                            }
                        });
            }

            @Override
            public int getDrawable() {
                return R.drawable.share_iv_seletor;
            }
        });
    }

    @Override
    protected void initViews() {
        // Starts empty and is replaced by each successful upload response.
        bloodRedData=new BloodRedDataMap();
        highNumText= (TextView) findViewById(R.id.high_num);
        lowNumText= (TextView) findViewById(R.id.low_num);
        pulseNumText= (TextView) findViewById(R.id.pulse_num);
        commentText = (TextView) findViewById(R.id.ky_oxygen_bluetooth_device_comment);
        startButtonText= (TextView) findViewById(R.id.tv_oxygen_start);
        introduceImage = (ImageView) findViewById(R.id.ky_oxygen_device_introduce_info);
        enterDataLayout= (RelativeLayout) findViewById(R.id.rl_enter_data);
        leftBottomLayout= (RelativeLayout) findViewById(R.id.rl_left_bottom);
        rightBottomLayout= (RelativeLayout) findViewById(R.id.rl_right_bottom);
        leftLayout= (ViewGroup) findViewById(R.id.rl_left);
        middleLayout= (ViewGroup) findViewById(R.id.rl_midlle);
        rightLayout= (ViewGroup) findViewById(R.id.rl_right);
        introduceDetailLayout= (RelativeLayout) findViewById(R.id.ky_physique_device_each_index_introduce);
        indexImage= (ImageView) findViewById(R.id.ky_physique_each_index);
        progressView = (ColorCircleRingProgressView)findViewById(R.id.rb_press_num);
        progressViewNoColor = (ColorCircleRingProgressView)findViewById(R.id.rb_press_num_no_color);
        // getDefaultAdapter returns null on hardware without Bluetooth. startScan checks for that
        // before doing anything else.
        defaultAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void bindClickListeners() {
        introduceImage.setOnClickListener(this);
        enterDataLayout.setOnClickListener(this);
        leftBottomLayout.setOnClickListener(this);
        rightBottomLayout.setOnClickListener(this);
        leftLayout.setOnClickListener(this);
        middleLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
        introduceDetailLayout.setOnClickListener(this);
        startButtonText.setOnClickListener(this);
    }

    @Override
    protected void initExtras() {

    }
    /**
     * Shows the full-screen explanation overlay with the chosen image. Tapping the overlay itself
     * hides it again.
     */
    private void showIntroduce(int imageResId) {
        introduceDetailLayout.setVisibility(View.VISIBLE);
        indexImage.setImageResource(imageResId);
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.rl_left:
                showIntroduce(R.drawable.spo2);
                break;
            case R.id.rl_midlle:
                showIntroduce(R.drawable.ky_blood_press_pulse_introduce);
                break;
            case R.id.rl_right:
                showIntroduce(R.drawable.pi);
                break;
            case R.id.ky_physique_device_each_index_introduce:
                introduceDetailLayout.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_oxygen_start:
                // RxPermissions emits true only when both location permissions are granted.
                // Scanning starts only then, and a denial does nothing further.
                new RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(granted -> {
                    if(granted){
                        LogUtils.d("oxy", "开始扫描血氧仪");
                        startScan();
                    }
                });
                break;
            case R.id.rl_enter_data:
                Intent enterDataIntent=new Intent(this, OxygenActivity.class);
                startActivity(enterDataIntent);
                break;
            case R.id.rl_left_bottom:
                Intent leftIntent=new Intent(this, KYHistoryOxygenActivity.class);
                startActivity(leftIntent);
                break;
            case R.id.rl_right_bottom:
                // These extras configure GraphActivity for oxygen statistics: graph type 11, a
                // title, the share point code "40" and a non-sport flag.
                Bundle dataMapBundle = new Bundle();
                dataMapBundle.putInt("graph", 11);
                dataMapBundle.putString("title", "血氧数据统计");
                dataMapBundle.putString("sharePoint", "40");
                dataMapBundle.putBoolean("isSportOrSleep", false);
                openActivity(GraphActivity.class, dataMapBundle);
                break;
            // Opens the device usage guide in a WebViewActivity with its own title.
            case R.id.ky_oxygen_device_introduce_info:
                Intent introduceIntent=new Intent(this,WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.vendor.example/front/help/article/11");
                bundle.putString("title", "血氧仪使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle","血氧仪使用说明");
                introduceIntent.putExtras(bundle);
                startActivity(introduceIntent);
                break;
        }
    }

    /**
     * Posts the last reading together with the logged-in user id. uploading is set first, so
     * measure-end messages that arrive during the request skip the upload.
     */
    private void uploadMeasurement() {

        uploadCount = 0;
        uploading = true;
        if (NetworkUtils.isNetworkAvailable(this)) {
            commentText.setText("数据正在上传中...");
            HttpUtils
                    .post("/bloodOxygen/device")
                    .addParams("userId", app.getLoginUserId())
                    .addParams("pr", prValue)
                    .addParams("spo2", spo2Value)
                    .addParams("pi", piValue)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            parseResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            LogUtils.d("oxy", "onError");
                            e.printStackTrace();
                            LogUtils.d("oxy", "onError");
                            ToastUtils.show(OxygenDeviceActivity.this, R.string.default_toast_net_request_failed);
                        }

                        public void parseResponse(String response, int id) {
                            // Gson yields null for an empty body, and the null branch reports that
                            // as a server error.
                            BaseEntity<BloodRedDataMap> baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<BloodRedDataMap>>() {
                            }.getType());
                            bloodRedData = new BloodRedDataMap();
                            if (baseEntity != null) {
                                // The server code is compared as the string "200". Any other code
                                // shows the server's description in a toast.
                                if ("200".equals(baseEntity.getCode())) {
                                    LogUtils.d("oxy", "上传成功"+uploadCount);
                                    bloodRedData = baseEntity.getDetail();
                                    commentText.setText("您的血氧:"+bloodRedData.getDescription());
                                    // Saving the values on the application makes onResume show
                                    // them as the last result the next time the screen resumes.
                                    app.setLastSpo2(spo2Value);
                                    app.setLastPi(piValue);
                                    app.setLastPr(prValue);
                                    // The points dialog appears only when the awarded point is not
                                    // "0" and the user has not asked to leave.
                                    if (!bloodRedData.getPoint().equals("0")&&!exitRequested) {
                                        LoadingDialogUtils.showPointDialog(bloodRedData.getPoint(), OxygenDeviceActivity.this);
                                    }
                                } else {
                                    LogUtils.d("oxy", "上传失败");
                                    ToastUtils.show(OxygenDeviceActivity.this, baseEntity.getDescription());
                                }
                            } else {
                                LogUtils.d("oxy", "baseEntity == null");
                                ToastUtils.show(OxygenDeviceActivity.this, R.string.default_toast_server_back_error);
                            }
                        }
                    });
        } else {
            ToastUtils.show(this,R.string.ky_toast_net_failed_again);
        }


    }
    @Override
    protected void onResume() {
        super.onResume();
        ShareUtils.reset();
        // The tiles map as SpO2 to high_num, pulse rate to low_num and PI to pulse_num, matching
        // showSpo2, showPulseRate and showPerfusion.
        highNumText.setText(app.getLastSpo2());
        lowNumText.setText(app.getLastPr());
        pulseNumText.setText(app.getLastPi());
        // The receiver is registered once, on the first resume, and unregistered only in
        // releaseResources, which runs from onDestroy.
        if (!receiverRegistered) {
            registerReceiver(receiver, BleScanner.makeIntentFilter());
            receiverRegistered = true;
        }
    }

    @Override
    protected void onStop() {
        LogUtils.d("oxy","onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("oxy","onDestroy");
        destroyed = true;
        releaseResources();


    }

    private void releaseResources() {
        // Pending messages are dropped first, so no queued case touches views or a stopped
        // controller after teardown.
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(receiver);

        if(gattManager!=null){
            gattManager.stop();
            gattManager.close();
        }
        if (notifier != null) {
            notifier.close();
        }
        if(bleScanner!=null){
            // The scanner service is closed only if the notification-success broadcast was seen.
            if(notificationReady){
                LogUtils.d("oxy","closeService");
                bleScanner.closeService(this);
            }
        }
        if(bleController!=null){
            bleController.stop();
        }
        bleController=null;
        progressView.setVisibility(View.GONE);
        progressViewNoColor.setVisibility(View.VISIBLE);
        progressView.clearAnimation();

    }

    /**
     * Each recognised action updates the shared flags and posts a handler message carrying the
     * status text for that step. Actions it does not recognise are ignored.
     */
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action=intent.getAction();
            if("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)){
                handler.obtainMessage(MSG_GATT_CONNECTED, "血氧仪连接成功").sendToTarget();
            }else if("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)){
                LogUtils.d("oxy","断开连接");
                deviceConnected = false;
                canSearch = true;
                firstMeasure = true;
                handler.obtainMessage(MSG_GATT_DISCONNECTED, "断开连接").sendToTarget();

                if(bleController!=null){
                    bleController.stop();
                }
                bleController=null;
            }else if("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)){
                LogUtils.d("oxy", "ACTION_GATT_SERVICES_DISCOVERED");
            }else if("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(action)){
                LogUtils.d("oxy", "ACTION_DATA_AVAILABLE");
            }else if("com.example.bluetooth.le.ACTION_SPO2_DATA_AVAILABLE".equals(action)){
                LogUtils.d("oxy", "ACTION_SPO2_DATA_AVAILABLE");
            }else if("com.example.bluetooth.le.notification.success".equals(action)){
                notificationReady = true;
                handler.obtainMessage(MSG_NOTIFY_SUCCESS, "连接成功，开始测量").sendToTarget();
                LogUtils.d("oxy", "准备发测试命令");
                deviceConnected=true;
                pendingScanUi = true;
            }else if("find_device".equals(action)){
                deviceConnected=true;
                pendingScanUi = true;

                handler.obtainMessage(MSG_FIND_DEVICE, "发现设备，准备连接").sendToTarget();
                LogUtils.d("oxy", "发现设备，准备连接");
            }else if("search_timeout".equals(action)){
                deviceConnected=false;
                canSearch = true;
                handler.obtainMessage(MSG_SEARCH_TIMEOUT, "未找到设备").sendToTarget();
            }else if("start_scan".equals(action)){
                handler.obtainMessage(MSG_SCAN_START,"扫描中").sendToTarget();
                LogUtils.d("oxy", "扫描中");
            }
        }
    };

    private void showSpo2(String spo2) {
        // The SpO2 value also replaces the start button label during measurement. The disconnect
        // and measure-end cases put the label back.
        setValueText(startButtonText, spo2);
        setValueText(highNumText, spo2);
    }

    private void showPulseRate(String pr) {
        setValueText(lowNumText, pr);
    }

    private void showPerfusion(String pi) {
        setValueText(pulseNumText, pi);
    }

    /**
     * A null view or a null or empty value leaves the old text in place. A zero is shown as "--":
     * a PI of 0.0f arrives as "0.0" and shows "--", while an SpO2 of 97 shows "97".
     */
    private void setValueText(TextView view, String value) {
        if (view == null) {
            return;
        }
        if (value == null || value.equals("")) {
            return;
        }
        if (value.equals("0") || value.equals("0.0")) {
            view.setText("--");
        } else {
            view.setText(value);
        }
    }

    /**
     * Each callback is repacked as a handler message, so all view work happens in handleMessage.
     */
    class OxygenDataCallback implements OximeterCallback {

        @Override
        public void onSpo2Data(int spo2, int pr, float pi, boolean status, int mode, float power) {
            // The bundle keys must match the ones read in the MSG_DATA case.
            Message msg = handler.obtainMessage(MSG_DATA);
            Bundle data = new Bundle();
            data.putInt("nSpO2", spo2);
            data.putInt("nPR", pr);
            data.putFloat("fPI", pi);
            data.putFloat("nPower", power);
            data.putBoolean("nStatus", status);
            data.putInt("nMode", mode);
            data.putFloat("nPower", power);
            msg.setData(data);
            handler.sendMessage(msg);
            LogUtils.d("oxy", "数据callback" + data);
        }

        @Override
        public void onRecordsReceived(List<OximeterData.OximeterRecord> records) {
            // Each batch is appended to both static lists. They are cleared together when a
            // reading with a false status arrives.
            pendingRecords.addAll(records);
            recordHistory.addAll(records);

        }

        @Override
        public void onDeviceInfo(int battery, int ram, int rom, int alarmValue) {
            // Only the battery value is shown in the status line. The other device figures are
            // ignored.
            handler.obtainMessage(MSG_DEVICE_INFO, "device info,获取到设备信息:"+battery).sendToTarget();
        }

        @Override
        public void onConnectionLost() {
            LogUtils.d("oxy","连接丟失");
            handler.obtainMessage(MSG_DEVICE_INFO, "connect lost,连接丟失").sendToTarget();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Share results are forwarded to the sharing SDK before the Bluetooth request code is
        // checked.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // After the user turns Bluetooth on in the system dialog, scanning starts only if the
        // adapter already reports STATE_ON.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            ToastUtils.show(this,"蓝牙开启");
            if (defaultAdapter.getState() == BluetoothAdapter.STATE_ON) {
                initBluetooth();
            }
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initBluetooth() {
        // Use this check to determine whether BLE is supported on the device.
        try {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                // The message varies by platform level: below JELLY_BEAN_MR2 it repeats the toast
                // text, otherwise it uses the longer message.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
                    commentText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }else{
                    commentText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                }

            } else {
                LogUtils.d("oxy", "initBluetoothDevice");
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();

                bleScanner = new BleScanner(this, bluetoothAdapter);

                if (bleScanner != null) {
                    LogUtils.d("oxy", "开始扫描血氧仪22222");
                    commentText.setText("扫描中");
                    loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
                    progressView.setVisibility(View.VISIBLE);
                    progressViewNoColor.setVisibility(View.GONE);
                    progressView.startAnimation(loadingAnimation);
                    LogUtils.d("oxy", "开始扫描血氧仪1111");
                    bleScanner.scanDevice(true);
                }
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startScan() {
        if (defaultAdapter == null) {
            ToastUtils.show(this,"本机没有找到蓝牙硬件或驱动！");
        } else {
            LogUtils.d("oxy","受否是第一个"+firstScanAttempt);
            if (firstScanAttempt) {
                firstScanAttempt = false;
                if (!defaultAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
                } else {
                    initBluetooth();
                }
            } else {
                if (!defaultAdapter.isEnabled()) {
                    Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
                } else {
                    try {
                        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        } else if (deviceConnected) {
                                // Arms the one-shot flag, so the next find-device or scan-start
                                // message shows the ring.
                                pendingScanUi=true;
                                ToastUtils.show(this, "正在连接设备中，请准备");
                        } else {
                            if (canSearch) {
                                LogUtils.d("oxy", "二次搜索中");
                                canSearch = false;
                                final BluetoothManager bluetoothManager =
                                        (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                bleScanner = new BleScanner(this, bluetoothAdapter);
                                if (bleScanner != null) {
                                    LogUtils.d("oxy", "开始扫描" + defaultAdapter);
                                    commentText.setText("扫描中");
                                    loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
                                    progressView.setVisibility(View.VISIBLE);
                                    progressViewNoColor.setVisibility(View.GONE);
                                    progressView.startAnimation(loadingAnimation);
                                    bleScanner.scanDevice(true);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Does nothing if the scanner has no gatt. Otherwise the controller is configured with waves
     * off and unpaused before start is called.
     */
    private void initBleService() {

        if(BleScanner.gatt!=null){
            gattManager = new BleGattManager(BleScanner.gatt);
            notifier = new BleNotifier(BleScanner.gatt);
            bleController = new BleController(gattManager, notifier, new OxygenDataCallback());
            bleController.setWaveEnabled(false);
            bleController.setPaused(false);
            bleController.start();
        }
    }
    /**
     * On API 23 and above, this offers a dialog that opens the location settings when location is
     * off. It then requests coarse location with request code 0, toasting a reason first when the
     * platform says one should be shown.
     */
    private void requestPermissions(Context context){
        //判断android系统版本,android6.0以上需要同时打开位置服务
        if (Build.VERSION.SDK_INT >= 23) {  //动态获取权限.
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && !isLocationEnabled(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setCancelable(false);
                builder.setTitle("Prompt").setIcon(android.R.drawable.ic_menu_info_details).setMessage("Android6.0 need to open location for bluetooth scanning")
                        .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent it = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                context.startActivity(it);
                            }
                        });
                builder.show();
            }
            if (ContextCompat.checkSelfPermission(OxygenDeviceActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager
                    .PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    Toast.makeText(context, "need to open location info for discovery bluetooth device in android6.0 version，otherwise find not！",
                            Toast.LENGTH_LONG).show();
                }
                ActivityCompat.requestPermissions(OxygenDeviceActivity.this,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
            }
        }
    }
    /**
     * 判断定位是否开启
     * android 6.0以上必须判断定位开启才可以搜索到蓝牙
     */
    public final boolean isLocationEnabled(Context context) {
        // True when either the GPS provider or the network provider is enabled.
        boolean flag = false;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsProvider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gpsProvider || networkProvider) flag = true;
        return flag;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key marks the exit the same way as the action bar back action, and
        // normal back handling still follows.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitRequested = true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
