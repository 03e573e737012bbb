/*
 * Runs a Bluetooth LE uric acid meter from one screen. A tap on the start view asks for location
 * permission and makes sure Bluetooth is on. It then scans for a device whose name starts with a
 * fixed prefix, connects to the first match and shows each stage of the measurement. The scan and
 * connect callbacks only set flags and post message codes to one Handler, and handleMessage
 * changes the ring animation, status text and start label. The flags isReadyToScan, isDeviceFound,
 * isScanning, isConnected and isDeviceClosed are shared by the click path, the callbacks, the
 * Bluetooth state receiver and delayed runnables, and together they decide whether a new scan may
 * start. A finished reading is turned into text, uploaded once per distinct value, and the
 * server's verdict is shown in a color chosen by its type.
 */
package com.elvitec.android.aoyahealth.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.UricAcidHistoryActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BloodLipidEntity;
import com.elvitec.android.aoyahealth.sinocare.a.BluetoothConnectCallback;
import com.elvitec.android.aoyahealth.sinocare.a.BluetoothScanCallback;
import com.elvitec.android.aoyahealth.sinocare.service.BluetoothConnectService;
import com.elvitec.android.aoyahealth.sinocare.service.BluetoothScanService;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class UricAcidDeviceActivity extends BaseActivity {


    /**
     * Message codes for the handler; only their distinctness matters. Each is sent by a callback,
     * the receiver or a runnable and handled in handleMessage.
     */
    private static final int MSG_CONNECTING = 1;
    private static final int MSG_CONNECTED = 2;
    private static final int MSG_MEASURE_DONE = 3;
    private static final int MSG_DRIPPING = 4;

    private static final int MSG_SEARCHING = 7;
    private static final int MSG_NOT_FOUND = 8;
    private static final int MSG_DISCONNECTED = 9;

    private static final int MSG_HIGH_RESULT = 11;
    private static final int MSG_LOW_RESULT = 12;
    private static final int MSG_LOW_BATTERY = 13;
    private static final int MSG_BAD_TEMPERATURE = 14;
    private static final int MSG_NO_STRIP = 15;
    private static final int MSG_TEST_CONNECT_SUCCESS = 17;
    private static final int MSG_DEVICE_NORMAL = 19;
    private static final int MSG_RESET_SCALE = 20;
    /**
     * Request code passed with the system prompt that asks the user to turn Bluetooth on, used by
     * both branches of startScan.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 100;

    /**
     * Shared by two timers: how long a scan may run before it is reported as not found, and how
     * long a connection attempt may stay unconnected before it is dropped and scanning restarts
     * (10000 ms = 10 s).
     */
    private static final long SCAN_TIMEOUT_MS = 10000;

    @BindView(R.id.tv_ua_result)
    TextView tv_ua_result;
    @BindView(R.id.rb_ua_num)
    ColorCircleRingProgressView rbUaNum;
    @BindView(R.id.rb_ua_num_no_color)
    ColorCircleRingProgressView rbUaNumNoColor;
    @BindView(R.id.connect_bluetooth)
    RelativeLayout connectBluetooth;
    @BindView(R.id.actionBar)
    ActionBar actionBar;
    @BindView(R.id.tv_ua_num)
    TextView tv_start;
    @BindView(R.id.ll_all)
    RelativeLayout rl_share;
    @BindView(R.id.iv_ua_norm)
    ImageView iv_norm;
    @BindView(R.id.high_num)
    TextView tv_deviceResult;
    private KYunHealthApplication app;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set when the scan callback accepts a device. It is cleared on Bluetooth off, meter reset or
     * disconnect. While it is true, startScan only shows a toast instead of scanning again.
     */
    private boolean isDeviceFound = false;
    /**
     * The first tap goes through initBluetooth, which creates the services. The flag stays true
     * until a tap finds the adapter already enabled, so taps made while Bluetooth is off keep
     * taking that first branch.
     */
    private boolean isFirstStart=true;
    /**
     * Tells MSG_CONNECTING to restart the loading animation. It is reset there, so each request
     * shows the animation once.
     */
    private boolean isShowSearching = false;
    /**
     * Gate checked by startScan. It is cleared just before a scan is posted and on connect
     * success. It is set again by scanDevices(true), the scan timeout, the connect watchdog,
     * disconnects, meter reset and Bluetooth off.
     */
    private boolean isReadyToScan = true;
    private boolean isMeasureFinished = false;
    /**
     * Set by onConnectSuccess and cleared by onDisconnected and the scan timeout. The connect
     * watchdog reads it to decide whether to give up on the attempt.
     */
    private boolean isConnected = false;
    /**
     * Set when the meter reports a reset, so the disconnect that follows is ignored and the
     * "device closed" text is not replaced by "connection lost". It is cleared each time a scan
     * starts.
     */
    private boolean isDeviceClosed = false;
    /**
     * Accepted devices in discovery order. The contains check stops repeated advertisements of one
     * device from adding it twice.
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    private BluetoothDevice selectedDevice;
    private String userId;
    /**
     * Built in initBluetooth; it starts the first scan.
     */
    private Runnable connectRunnable;
    /**
     * True only between scanDevices(true) and scanDevices(false). The scan timeout reports "not
     * found" only while it is still true, so stopping the scan after a match disarms that timeout.
     */
    private boolean isScanning = false;
    private BluetoothScanService scanService;
    private BluetoothConnectService connectService;
    /**
     * Set first in onDestroy so that a connect watchdog still queued returns without touching the
     * services.
     */
    private boolean isDestroyed = false;
    /**
     * Cleared on MSG_CONNECTED. MSG_RESET_SCALE shows the "device closed" text only while it is
     * false.
     */
    private boolean isConnectSuccess = false;
    @BindView(R.id.ky_ua_bluetooth_device_comment)
    TextView kyUaBluetoothDeviceComment;
    @BindView(R.id.ky_ua_enter_start_layout)
    RelativeLayout kyUaEnterStartLayout;
    /**
     * Text of the last reading sent for upload. MSG_MEASURE_DONE skips a repeat of the same text.
     * The start tap resets it to "", so the same value measured after a new start is uploaded
     * again.
     */
    private String lastResult="";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_device;
    }

    @Override
    protected void initData() {
        // Views must be bound before any bound field is used below. The receiver registered next
        // is unregistered in onDestroy.
        ButterKnife.bind(this);
        app = KYunHealthApplication.getInstance();
        registerStateReceiver();
        actionBar.setTitle(R.string.ky_str_list_item_title_uric_acid);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }
            @Override
            public void performAction(View view) {
                actionBar.settDisplayBackAsUpEnabled(false);
                finish();
            }
        });

        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void performAction(View view) {
                // Shares the rl_share container as the shared content; the completion callback
                // does nothing.
                ShareUtil.share(UricAcidDeviceActivity.this, rl_share, "控制尿酸,预防痛风", "31", new ShareUtil.ShareCallback() {
                    @Override
                    public void onComplete() {
                    }
                });
            }
        });

        // May be null on hardware without Bluetooth, which is why startScan checks for null before
        // anything else.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }


    @Override
    protected void initViews() {
        // initViews reads the login id and then runs initData itself.
        userId = app.getLoginUserId();
        initData();
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {

    }


    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only adapter state changes are handled. When Bluetooth turns off on a device with
            // BLE, the screen returns to the idle ring and the found and ready flags are reset so
            // the next tap can scan.
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int previousState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);

                switch (state) {
                    case BluetoothAdapter.STATE_ON: {
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        }
                        break;
                    }
                    case BluetoothAdapter.STATE_OFF: {
                        LogUtils.d("UricAcidDeviceActivity", "蓝牙已关闭");

                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            rbUaNum.clearAnimation();
                            rbUaNum.setVisibility(View.GONE);
                            rbUaNumNoColor.setVisibility(View.VISIBLE);
                            kyUaBluetoothDeviceComment.setText("蓝牙已关闭");
                            isDeviceFound = false;
                            isReadyToScan = true;
                            // Dropping every queued message and runnable also cancels the scan
                            // timeout, the connect watchdog and any queued rescan, so none of them
                            // acts on a dead adapter.
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;
                    }

                    case BluetoothAdapter.STATE_TURNING_OFF: {
                        LogUtils.d("UricAcidDeviceActivity", "STATE_TURNING_OFF");
                        break;
                    }
                }
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj carries the status text; scanDevices(true) passes the searching string
                // resource.
                case MSG_SEARCHING:
                    Animation animation = AnimationUtils.loadAnimation(UricAcidDeviceActivity.this, R.anim.ky_loading_animation);
                    rbUaNum.setVisibility(View.VISIBLE);
                    rbUaNumNoColor.setVisibility(View.GONE);
                    rbUaNum.startAnimation(animation);
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText((String) msg.obj);
                    break;

                // Sent by the scan timeout. The start label changes to the connect text, showing
                // that a tap starts a new search.
                case MSG_NOT_FOUND:
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    kyUaBluetoothDeviceComment.setText((String) msg.obj);
                    tv_start.setText("连接");

                    break;
                // Sent once for each device the scan callback accepts. It stops the scan, connects
                // to the first found device and arms a watchdog.
                case MSG_CONNECTING:

                    kyUaBluetoothDeviceComment.setText("设备连接中...");

                    if (isShowSearching) {
                        Animation a = AnimationUtils.loadAnimation(UricAcidDeviceActivity.this, R.anim.ky_loading_animation);
                        rbUaNum.setVisibility(View.VISIBLE);
                        rbUaNumNoColor.setVisibility(View.GONE);
                        rbUaNum.startAnimation(a);
                    }
                    isShowSearching = false;
                    // scanDevices(false) clears isScanning, which disarms the scan timeout so it
                    // cannot report "not found" while the connection is in progress.
                    if (scanService != null) {
                        scanDevices(false);
                    }
                    if (foundDevices.size() > 0) {
                        // The first entry of foundDevices is always chosen. The list is cleared
                        // in initBluetooth and when a scan starts, so later matches in one scan
                        // are appended behind the earlier ones.
                        selectedDevice = foundDevices.get(0);
                        connectService.connect(selectedDevice);
                        // Watchdog: after 10 s without onConnectSuccess (and if the activity is
                        // still alive) it stops scanning, disconnects, marks the screen ready and
                        // queues scanRunnable 10 ms later. The fresh scan clears foundDevices.
                        // Each MSG_CONNECTING arms its own watchdog.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isDestroyed || isConnected) {
                                    return;
                                }
                                if (scanService != null) {
                                    scanDevices(false);
                                }
                                if (connectService != null) {
                                    connectService.disconnect();
                                    LogUtils.d("UricAcidDeviceActivity", "断开连接: disconnect()");
                                    isReadyToScan = true;
                                }
                                handler.postDelayed(scanRunnable, 10);
                            }
                        }, SCAN_TIMEOUT_MS);
                    }
                    break;

                // isConnected was already set by the callback before this message was sent.
                // Clearing tv_deviceResult removes the previous reading before a new one is
                // measured.
                case MSG_CONNECTED:
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    kyUaBluetoothDeviceComment.setText("连接成功,请测量...");
                    isConnectSuccess = false;
                    tv_deviceResult.setText("");
                    break;


                case MSG_MEASURE_DONE:
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    isMeasureFinished = true;
                    kyUaBluetoothDeviceComment.setText("测量结束");
                    tv_start.setText("开始");
                    // obj is the boxed Double from onQuitPureGuestMode. Double.toString gives the
                    // text compared and uploaded: 0.42 gives "0.42" and 5.0 gives "5.0". If two
                    // readings of 0.42 arrive in a row, only the first is shown and uploaded.
                    final String s = Double.toString((Double) msg.obj);
                    LogUtils.d("UricAcidDeviceActivity", "上传结果前的数据----" + s);
                    if (!TextUtils.equals(lastResult,s)) {
                        lastResult=s;
                        tv_deviceResult.setText(s);
                        uploadResult(s);
                    }
                    break;

                case MSG_TEST_CONNECT_SUCCESS:
                    LogUtils.d("UricAcidDeviceActivity", "测试连接成功");
                    break;

                case MSG_DEVICE_NORMAL:
                    LogUtils.d("UricAcidDeviceActivity", "设备正常,请滴入血液...");
                    kyUaBluetoothDeviceComment.setText("设备正常,请滴入血液...");
                    break;
                case MSG_DRIPPING:
                    LogUtils.d("UricAcidDeviceActivity", "滴血完成，正在测量中...");
                    kyUaBluetoothDeviceComment.setText("滴血完成，正在测量中...");
                    break;

                // The high, low, battery, temperature and strip cases share the same idle reset
                // and differ only in their text. They leave the connection flags alone, so the
                // meter stays connected for another try.
                case MSG_HIGH_RESULT:
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("尿酸浓度高于33.3mmol/l");
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;

                case MSG_LOW_RESULT:
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("尿酸浓度低于1.1mmol/l");
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;

                case MSG_LOW_BATTERY:
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("电池电量不足");
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;

                case MSG_BAD_TEMPERATURE:
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("测试环境温度过高或过低");
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;

                case MSG_NO_STRIP:
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("请先插入试条，后吸入样本");
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;

                // The meter reported a reset. Setting isDeviceClosed first makes the following
                // onDisconnected return early, and the ready and found flags are cleared so a tap
                // can start a new search.
                case MSG_RESET_SCALE:
                    isDeviceClosed = true;
                    if (scanService != null) {
                        scanService.stopScan();
                    }
                    isReadyToScan = true;
                    tv_start.setText("开始");
                    if (!isConnectSuccess) {
                        kyUaBluetoothDeviceComment.setText("设备已关闭!");
                    }
                    isDeviceFound = false;
                    // Only a queued scanRunnable is removed here. The delayed runnables posted by
                    // scanDevices and MSG_CONNECTING are anonymous and stay queued.
                    handler.removeCallbacks(scanRunnable);
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    break;

                // Reached only when the disconnect did not follow a meter reset. The scan is
                // stopped and the flags are reset so the next tap starts a new search.
                case MSG_DISCONNECTED:
                    rbUaNum.clearAnimation();
                    rbUaNum.setVisibility(View.GONE);
                    rbUaNumNoColor.setVisibility(View.VISIBLE);
                    tv_start.setText("开始");
                    kyUaBluetoothDeviceComment.setText("蓝牙连接已断开");
                    scanDevices(false);
                    isReadyToScan = true;
                    isDeviceFound = false;
                    break;
            }
        }
    };


    /**
     * Kept as one shared instance so that removeCallbacks can cancel it by reference.
     */
    private Runnable scanRunnable = new Runnable() {
        @Override
        public void run() {
            scanDevices(true);
        }
    };

    /**
     * A device is accepted when its name, lowercased and trimmed, starts with the prefix and it is
     * not already listed. Upper case or leading spaces in the name still match.
     */
    BluetoothScanCallback scanCallback = new BluetoothScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogUtils.d("UricAcidDeviceActivity", "设备名字" + device.getName());
            if (device != null && device.getName() != null
                    && device.getName().toLowerCase().trim().startsWith("benecheck")
                    && !foundDevices.contains(device)) {

                foundDevices.add(device);
                isDeviceFound = true;
                isShowSearching = true;
                Message msg = new Message();
                msg.what = MSG_CONNECTING;
                handler.sendMessage(msg);
            }
        }
    };


    /**
     * Registered in initBluetooth and unregistered in releaseBluetooth. Each method only updates
     * flags and posts a message.
     */
    BluetoothConnectCallback connectCallback = new BluetoothConnectCallback() {
        @Override
        public void onConnectSuccess(Context context, Intent intent) {
            LogUtils.d("UricAcidDeviceActivity", "onConnectSuccess: ");
            isReadyToScan = false;
            isConnected = true;
            Message msg = new Message();
            msg.what = MSG_CONNECTED;
            handler.sendMessage(msg);
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {
            LogUtils.d("UricAcidDeviceActivity", "失败onDisconnected: ");
            if (isDeviceClosed) {
                return;
            }
            isConnected = false;
            isReadyToScan = true;
            Message msg = new Message();
            msg.what = MSG_DISCONNECTED;
            handler.sendMessage(msg);
        }

        @Override
        public void onError(String errorCode) {
            LogUtils.d("UricAcidDeviceActivity", "错误数据 " + errorCode);
            // Codes "01" to "03" follow the inline notes. "11" maps to the high result text and
            // "12" to the low one. Any other code is only logged.
            if ("03".equals(errorCode)) {//无试条
                Message msg = new Message();
                msg.what = MSG_NO_STRIP;
                handler.sendMessage(msg);
            } else if ("01".equals(errorCode)) {//低电量
                Message msg = new Message();
                msg.what = MSG_LOW_BATTERY;
                handler.sendMessage(msg);
            } else if ("02".equals(errorCode)) {//环境温度太高或者太低
                Message msg = new Message();
                msg.what = MSG_BAD_TEMPERATURE;
                handler.sendMessage(msg);
            } else if ("11".equals(errorCode)) {
                Message msg = new Message();
                msg.what = MSG_HIGH_RESULT;
                handler.sendMessage(msg);
            } else if ("12".equals(errorCode)) {
                Message msg = new Message();
                msg.what = MSG_LOW_RESULT;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onTestConnectSuccess(int state) {
            Message msg = new Message();
            msg.what = MSG_TEST_CONNECT_SUCCESS;
            msg.obj = state;
            handler.sendMessage(msg);
        }

        @Override
        public void onPureGuestMode(int state) {//设备正常
            LogUtils.d("尿酸", "onPureGuestMode==" + state);
            Message msg = new Message();
            msg.what = MSG_DEVICE_NORMAL;
            msg.obj = state;
            handler.sendMessage(msg);
        }

        @Override
        public void onQuitPureGuestMode(double data) {
            LogUtils.d("尿酸", "onQuitPureGuestMode==" + data);
            Message msg = new Message();
            msg.what = MSG_MEASURE_DONE;
            msg.obj = data;
            handler.sendMessage(msg);
        }

        @Override
        public void onResetScaleParam(int state) {//重置
            LogUtils.d("尿酸", "onResetScaleParam==" + state);
            Message msg = new Message();
            msg.what = MSG_RESET_SCALE;
            msg.obj = state;
            handler.sendMessage(msg);
        }

        @Override
        public void onMakingResult(int state) {//正在计算结果
            LogUtils.d("尿酸", "onMakingResult==" + state);
            Message msg = new Message();
            msg.what = MSG_DRIPPING;
            msg.obj = state;
            handler.sendMessage(msg);
        }
    };


    /**
     * ButterKnife routes clicks on these ids here; ids not handled in the switch fall through to
     * default.
     */
    @OnClick({R.id.rl_enter_data, R.id.rl_left_bottom, R.id.rl_right_bottom, R.id.ll_show_num, R.id.rl_ua_num_no_color, R.id.tv_ua_num, R.id.ky_ua_device_introduce_info, R.id.iv_ua_norm})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_enter_data:
                startActivity(new Intent(this, UricAcidWriteActivity.class));
                break;
            case R.id.rl_left_bottom:
                // The history screen is told that it was opened from the device page before it
                // starts.
                app.setHistoryFromDevice(true);
                startActivity(new Intent(this, UricAcidHistoryActivity.class));
                break;
            case R.id.rl_right_bottom:
                Bundle bun = new Bundle();
                // Keys read by GraphActivity; this screen passes fixed values only.
                bun.putInt("graph", 12);
                bun.putString("title", "尿酸数据统计");
                bun.putString("sharePoint", "41");
                openActivity(GraphActivity.class, bun);
                break;
            // Tapping the number area shows the reference image, and tapping the image hides it
            // again.
            case R.id.ll_show_num:
                iv_norm.setVisibility(View.VISIBLE);
                break;
            case R.id.iv_ua_norm:
                iv_norm.setVisibility(View.GONE);
                break;
            case R.id.tv_ua_num:
                // Location permissions are required for BLE scan results on Android 6 and later.
                // If they are denied, nothing happens.
                new RxPermissions(this).request(
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"
                ).subscribe(granted -> {
                    if (granted) {
                        // Resetting lastResult lets the next reading upload even if it equals the
                        // previous one.
                        lastResult="";
                        startScan();
                    }
                });
                break;
            case R.id.ky_ua_device_introduce_info:
                //            产品介绍
                Intent introduceIntent = new Intent(this, WebViewActivity.class);
                Bundle introduceBundle = new Bundle();
                introduceBundle.putString("url", "http://cms.vendor.example/front/help/article/12");
                introduceBundle.putString("title", "百捷尿酸尿酸胆固醇使用说明");
                introduceBundle.putString("TAG", "0");
                introduceBundle.putString("useSelfTitle", "百捷尿酸尿酸胆固醇使用说明");
                introduceIntent.putExtras(introduceBundle);
                startActivity(introduceIntent);
                break;
            default:
                break;

        }
    }

    /**
     * 开始扫描连接蓝牙设备
     */
    private void startScan() {
        // Without an adapter no service is ever created, so the method stops here.
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, "本机没有找到蓝牙硬件或驱动！");
            return;
        }
        // First-tap path: if Bluetooth is off, ask to enable it; otherwise build the services
        // through initBluetooth.
        if(isFirstStart ){
        LogUtils.d("UricAcidDeviceActivity","是否是第一个"+isFirstStart);
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            } else {
                isFirstStart=false;
                //如果蓝牙设备已经打开,直接进入扫描搜索页面
              initBluetooth();
            }
            // Returns in both cases, because initBluetooth posts the first scan itself and the
            // checks below are not needed on this tap.
            return;
        }
        // 1 没有打开蓝牙设备: 打开蓝牙
        // 2 有打开蓝牙设备: 可以直接进入搜索页面
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            return;
        }
        try {
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                return;
            }
            // A device is already being connected. The flag makes the next MSG_CONNECTING show the
            // animation again, and no new scan is started.
            if (isDeviceFound) {
                isShowSearching = true;
                ToastUtils.show(this, "正在连接设备中，请准备");
                return;
            }
            if (!isReadyToScan) {
                return;
            }
            // The flag is known to be true here, so this sets it false. A second tap before the
            // scan runs returns early, and scanDevices(true) sets the flag true again when it
            // runs.
            isReadyToScan = !isReadyToScan;
            handler.postDelayed(scanRunnable, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册蓝牙状态监听广播
     */
    private void registerStateReceiver() {
        IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.registerReceiver(bluetoothStateReceiver, intentFilter);
    }

    /**
     * Creates a fresh scan and connect service pair and registers connectCallback. The first scan
     * starts only if the adapter reports STATE_ON; otherwise nothing is posted.
     */
    private void initBluetooth() {

        try {
            boolean isBleSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
            if (!isBleSupported) {
                ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                if (Build.VERSION.SDK_INT >= 18) {
                    kyUaBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    kyUaBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                scanService = new BluetoothScanService(this);
                connectService = new BluetoothConnectService(this);
                LogUtils.d("UricAcidDeviceActivity", "连接");
                connectService.registerCallback(connectCallback);
                connectRunnable = new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.d("UricAcidDeviceActivity", "连接 raThread");
                        scanDevices(true);
                    }
                };
                // The adapter is fetched again so that the state check reads the current default
                // adapter.
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if (bluetoothAdapter != null && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    handler.postDelayed(connectRunnable, 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs synchronously, before the posted runnable executes. scanDevices(true) clears the
        // list again when the scan starts.
        foundDevices.clear();
    }

    /**
     * 上传尿酸测量结果
     */
    private void uploadResult(final String usString) {
        // Uploads only when a network is available; otherwise it shows a toast and the reading is
        // not stored.
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestCall request =
                    HttpUtils.post("/uricAcid/manual")
                            .addParams("userId", app.getLoginUserId())
                            .addParams("uricAcid", usString)
                            .build();
            request.execute(new StringCallback() {

                @Override
                public void onResponse(Object response, int id) {
                    parseResponse((String) response, id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    ToastUtils.show(UricAcidDeviceActivity.this, R.string.default_toast_net_request_failed);
                }

                public void parseResponse(String response, int id) {
                    LogUtils.log(UricAcidDeviceActivity.class.getName(), "" + response);
                    Gson gson = new Gson();
                    // The TypeToken keeps the generic type BaseEntity<BloodLipidEntity> so Gson
                    // can fill the detail object. A null result hides the verdict text.
                    BaseEntity<BloodLipidEntity> bloodLipidEntity = gson.fromJson(response, new TypeToken<BaseEntity<BloodLipidEntity>>() {
                    }.getType());
                    if (bloodLipidEntity == null) {
                        tv_ua_result.setVisibility(View.GONE);
                        ToastUtils.show(UricAcidDeviceActivity.this, R.string.default_toast_server_back_error);
                    } else if ("200".equals(bloodLipidEntity.getCode())) {
                        // Only a reply with code "200" stores the value in the application, and
                        // onResume shows that stored value.
                        app.setLastUricAcid(usString);
                        BloodLipidEntity result = bloodLipidEntity.getDetail();
                        String type = result.getType();
                        tv_ua_result.setVisibility(View.VISIBLE);
                        tv_ua_result.setText("您的尿酸:" + result.getDescription());
                        // Type "0" uses the regular color, "1" orange and "2" the low color. Any
                        // other type keeps whatever color the text had before.
                        if ("0".equals(type)) {
                            tv_ua_result.setTextColor(getResources().getColor(R.color.ky_color_blood_press_overall_condition_regular));
                        } else if ("1".equals(type)) {
                            tv_ua_result.setTextColor(getResources().getColor(R.color.orange));
                        } else if ("2".equals(type)) {
                            tv_ua_result.setTextColor(getResources().getColor(R.color.ky_color_blood_press_overall_condition_low));
                        }
                        // A point value other than "0" opens the points dialog with that value.
                        if (!"0".equals(result.getPoint())) {
                            LoadingDialogUtils.showPointDialog(result.getPoint(), UricAcidDeviceActivity.this);
                        }
                    } else {
                        // A reply with any other code hides the verdict and shows the server's
                        // description as a toast.
                        tv_ua_result.setVisibility(View.GONE);
                        ToastUtils.show(UricAcidDeviceActivity.this, bloodLipidEntity.getDescription());
                    }
                }
            });
        } else {
            ToastUtils.show(UricAcidDeviceActivity.this, R.string.connect_failuer_toast);
        }
    }

    /**
     * true starts a search with status text and a timeout. false only clears isScanning and stops
     * the scanner, which also disarms that timeout.
     */
    private void scanDevices(boolean enable) {
        if (enable) {
            isReadyToScan = true;
            Message msg = handler.obtainMessage();
            msg.what = MSG_SEARCHING;
            msg.obj = getResources().getString(R.string.ky_weight_search_bluetooth);
            handler.sendMessage(msg);
            isDeviceClosed = false;
            foundDevices.clear();
            // Scan timeout: after 10 s, if this scan is still marked as running, it stops the
            // scan, resets the flags and posts MSG_NOT_FOUND with the retry text.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (scanService != null && isScanning) {
                        scanService.stopScan();
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_NOT_FOUND;
                        msg.obj = "没有找到设备，请重新搜索！";
                        isReadyToScan = true;
                        isConnected = false;
                        handler.sendMessage(msg);
                    }
                }
            }, SCAN_TIMEOUT_MS);
            // isScanning is set before the scan starts, so a match that arrives at once can clear
            // it through MSG_CONNECTING.
            isScanning = true;
            if (scanService != null) {
                scanService.startScan(scanCallback);
            }
        } else {
            isScanning = false;
            if (scanService != null) {
                scanService.stopScan();
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Set before anything is released, so a watchdog that runs later returns without touching
        // the services.
        isDestroyed = true;
        releaseBluetooth();
        // Matches the registration made in initData.
        unregisterReceiver(bluetoothStateReceiver);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void releaseBluetooth() {
        // Drops all queued status messages and runnables before the services are torn down.
        handler.removeCallbacksAndMessages(null);
        scanDevices(false);
        if (connectService != null) {
            // Unregistering first means connectCallback is no longer registered when the
            // disconnect and close happen.
            connectService.unregisterCallback(connectCallback);
            LogUtils.d("UricAcidDeviceActivity", "destroyMessuring: disconnect");
            connectService.disconnect();
            connectService.close();
        }
        rbUaNum.setVisibility(View.GONE);
        rbUaNumNoColor.setVisibility(View.VISIBLE);
        rbUaNum.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the hint text and shows the last reading the application stored after a
        // successful upload.
        ShareUtils.reset();
        kyUaBluetoothDeviceComment.setText(R.string.ky_str_blood_press_tishi);
        tv_deviceResult.setText(app.getLastUricAcid());
    }
}
