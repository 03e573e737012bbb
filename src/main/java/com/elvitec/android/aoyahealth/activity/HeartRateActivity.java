/*
 * Shows a heart-rate screen that loads a server-hosted chart into a WebView and lets the user sync
 * band data over Bluetooth Low Energy, then reloads the chart and shows a text description.
 * initViews binds the views and loads the chart, initData builds the action bar and detects the
 * step-counter sensor and device type, and initListeners wires the clicks, the Cling sync manager
 * and a Bluetooth state receiver. Tapping the heart-rate number asks for location permission, then
 * syncHeartRateData takes either the Cling path through syncManager or the band path through
 * connectBluetoothDevice and BandSyncManager. Both sync callbacks reset the spinner, reload the
 * chart and store the description in the application, where onPageFinished reads it back.
 * isConnecting, fitBandManager and deviceType are shared by the click path, the callbacks and the
 * receiver, and onDestroy releases the receiver and managers.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.hicling.clingsdk.ClingSdk;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.HeartRateHistoryRecordsActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.cling.ClingSyncManager;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.fitband.device.BandSyncManager;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.elvitec.android.aoyahealth.view.ColorfulRingProgressView;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.media.UMImage;

import java.io.File;

/**
 * 心率
 */
public class HeartRateActivity extends BaseActivity {
    /**
     * Views from here to colorfulRingProgressView stay null until ButterKnife.bind runs in
     * initViews, so nothing may touch them before that.
     */
    @BindView(R.id.tv_heart_rate_num)
    TextView tvHeartRateNum;
    @BindView(R.id.rl_left_bottom)
    LinearLayout rlLeftBottom;
    @BindView(R.id.ky_heart_rate_bluetooth_device_comment)
    TextView kyHeartRateBluetoothDeviceComment;
    /**
     * Spinning ring shown only while a sync runs; deviceRotationNoColor is the static ring shown
     * in its place the rest of the time.
     */
    @BindView(R.id.rb_heart_rate_num)
    ColorCircleRingProgressView deviceRotation;
    @BindView(R.id.rb_heart_rate_no_color)
    ColorCircleRingProgressView deviceRotationNoColor;
    @BindView(R.id.ky_heart_rate_enter_start_layout)
    RelativeLayout kyHeartRateEnterStartLayout;
    @BindView(R.id.heart_rate_web_view)
    WebView webview;
    @BindView(R.id.ky_heart_rate_device_introduce_info)
    ImageView kyHeartRateDeviceIntroduceInfo;
    @BindView(R.id.tv_hint)
    TextView tv_hint;
    @BindView(R.id.tv_heart_rate_desc)
    TextView tv_heart_rate_desc;
    @BindView(R.id.ll_two_two)
    LinearLayout llTwoTwo;
    @BindView(R.id.ll_show_num)
    RelativeLayout llShowNum;
    @BindView(R.id.ll_two)
    LinearLayout llTwo;
    @BindView(R.id.ll_all)
    RelativeLayout llAll;
    @BindView(R.id.connect_bluetooth)
    RelativeLayout connectBluetooth;
    @BindView(R.id.colorful_progress_view)
    ColorfulRingProgressView colorfulRingProgressView;
    /**
     * Not bound by ButterKnife; initData looks it up with findViewById.
     */
    ActionBar actionBar;
    private ClingSyncManager syncManager;
    private EveryDayEntity everyDayEntity;
    private KYunHealthApplication application;
    private BluetoothAdapter bluetoothAdapter;
    private BandSyncManager fitBandManager;
    /**
     * Set true only when connectBluetoothDevice starts a band sync, and cleared by fitBandCallback
     * and by Bluetooth turning off; while true, a second connect attempt only shows a toast.
     */
    private boolean isConnecting = false;
    /**
     * onActivityResult matches this code to resume a sync once the user has answered the
     * enable-Bluetooth prompt.
     */
    private static final int REQUEST_CODE_ENABLE_BLUETOOTH = 1;
    /**
     * Compared with the application's device type; together with hasStepCounter it marks the
     * phone-pedometer mode, in which the Bluetooth sync paths are skipped.
     */
    public static final String PEDOMETER_DEVICE = "PEDOMETER";
    private boolean hasStepCounter;
    /**
     * Starts empty, so it never matches PEDOMETER_DEVICE until initData or onResume reads the
     * stored type.
     */
    private String deviceType = "";
    /**
     * Stays "0" until a sync succeeds, after which both callbacks set it to "1"; outside code
     * reads it through getSourceFlag.
     */
    private String sourceFlag = "0";
    /**
     * Loaded again at the start of every onClick, before the click can start a sync that runs it
     * on deviceRotation.
     */
    private Animation loadingAnimation;
    /**
     * Handed to ClingSyncManager.init in initListeners, so the Cling path reports its results
     * here.
     */
    private ClingSyncManager.SyncCallback syncCallback = new ClingSyncManager.SyncCallback() {
        @Override
        public void onSuccess(EveryDayEntity entity) {
            ToastUtils.show(HeartRateActivity.this, "数据同步成功！");
            Log.e("TAG", "onSuccessDataBack: " + entity);
            if (hasStepCounter && PEDOMETER_DEVICE.equals(deviceType)) {
                kyHeartRateBluetoothDeviceComment.setText("数据同步成功！");
            } else {
                kyHeartRateBluetoothDeviceComment.setText("数据同步成功！");
            }
            // Stops the spinner and swaps in the static ring; the band callback and the
            // Bluetooth-off handler repeat these same three steps.
            deviceRotation.clearAnimation();
            deviceRotation.setVisibility(View.GONE);
            deviceRotationNoColor.setVisibility(View.VISIBLE);
            LogUtils.d("HeartRateActivity---", "https://www.sample-care.example/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginUserId());
            // Reloads the chart for the logged-in user after the sync; the HeartRateWebViewClient
            // then shows and hides the loading hint around that load.
            webview.loadUrl(HttpUtils.serverUrl("https://www.sample-care.example/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginUserId()));
            // When the entity has no heart-rate part, the description view and the stored value
            // are left as they were.
            if (entity.getHeartRate() != null) {
                heartRateDescription = entity.getHeartRate().getDescription();
                if (!TextUtils.isEmpty(heartRateDescription)) {
                    tv_heart_rate_desc.setText("您的心率：" + heartRateDescription);
                    // Stored in the application so onPageFinished can show it again; the else
                    // branch stores an empty string so an old description is not shown after a
                    // sync that returned none.
                    application.setHeartRateDesc(heartRateDescription);
                    tv_heart_rate_desc.setVisibility(View.VISIBLE);
                } else {
                    application.setHeartRateDesc("");
                    tv_heart_rate_desc.setVisibility(View.GONE);
                }
            }
            setSourceFlag("1");
        }

        @Override
        public void onFailure(String errmsg) {
            // Hides the action-bar progress and restores the static ring; isConnecting is not
            // touched because only the band path sets it.
            actionBar.setProgressBarVisibility(false);
            deviceRotation.clearAnimation();
            deviceRotation.setVisibility(View.GONE);
            deviceRotationNoColor.setVisibility(View.VISIBLE);
        }
    };
    private String heartRateDescription;
    @Override
    protected int getLayoutId() {
        return R.layout.activity_heart_rate;
    }

    @Override
    protected void initData() {
        // Also assigned in initViews; both read the same application singleton.
        application = KYunHealthApplication.getInstance();
        actionBar = findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.ky_str_list_item_title_heart_rate);
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View v) {
                // The back action turns off the up indicator and then closes the screen.
                HeartRateActivity.this.actionBar.settDisplayBackAsUpEnabled(false);
                HeartRateActivity.this.finish();

            }
        });

        //绑定设备
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void performAction(View v) {
                openActivity(KYBindingDeviceActivity.class);
            }
        });


        //分享
        actionBar.setViewPlusVisibility(true);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void performAction(View v) {

                // Shares a capture of the ll_show_num block together with a fixed caption; the
                // completion callback does nothing.
                View hidden_show_view = findViewById(R.id.ll_show_num);
                ShareUtil.share(HeartRateActivity.this, hidden_show_view, "良好的心率能保持心态平和！", "7", new ShareUtil.ShareCallback() {

                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
        // hasStepCounter is true only if the package manager reports the feature and the sensor
        // manager actually returns a default sensor of that type; either check failing gives
        // false.
        PackageManager pm = getPackageManager();
        // 19 = Sensor.TYPE_STEP_COUNTER
        hasStepCounter = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER)
                && ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(19) != null;
        // Read from the "everyday" extra; it is null when the starting intent did not carry that
        // extra.
        everyDayEntity = (EveryDayEntity) getIntent().getSerializableExtra("everyday");
        deviceType = application.getDeviceType();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shared state is reset on every return to this screen, including the return from a
        // share dialog.
        ShareUtils.reset();
        // Re-read on each resume instead of only in initData, so the branch below tests the value
        // stored now.
        deviceType = application.getDeviceType();
        if (hasStepCounter && PEDOMETER_DEVICE.equals(deviceType)) {
            kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
        } else {
            // Without BLE a toast is shown and the status text explains why; the wording chosen
            // depends on whether the SDK level is at least JELLY_BEAN_MR2.
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
                startDeviceSync();
            }
        }
    }

    private void startDeviceSync() {

    }


    @JavascriptInterface
    @Override
    protected void initViews() {
        // Must come first: the WebView and every other @BindView field used below is null until
        // this call fills it in.
        ButterKnife.bind(this);
        application = KYunHealthApplication.getInstance();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        WebSettings settings = webview.getSettings();
        // JavaScript is switched on for the chart page; with LOAD_DEFAULT caching, stored
        // responses are used while they are still valid.
        settings.setJavaScriptEnabled(true);
        //设置缓存模式
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setWebViewClient(new HeartRateWebViewClient());
        webview.setDrawingCacheEnabled(true);
        // The listener removes itself on its first call, so it runs once per inflation and only
        // logs the measured height.
        webview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                webview.removeOnLayoutChangeListener(this);
                int width = webview.getWidth();
                int height = webview.getHeight();
                LogUtils.d("HeartRateActivity", height + "");
            }
        });
        // Loads the chart once at startup with the logged-in user's id; the sync callbacks load
        // the same address again after new data arrives.
        webview.loadUrl(HttpUtils.serverUrl("https://www.sample-care.example/charts/heartRateLite.html?userId=" + application.getLoginUserId()));
    }


    @Override
    public void onStop() {
        // Stops any load in progress and clears back history when the screen leaves view.
        super.onStop();
        webview.stopLoading();
        webview.clearHistory();
    }

    @Override
    protected void initListeners() {
        // Sets up the shared Cling manager with the status TextView and syncCallback, so progress
        // text and results come back to this screen.
        syncManager = ClingSyncManager.getInstance();
        syncManager.init(2, this, kyHeartRateBluetoothDeviceComment, syncCallback);
        // All four clickable views route to this activity's onClick, which picks the action by
        // view id.
        tvHeartRateNum.setOnClickListener(this);
        rlLeftBottom.setOnClickListener(this);
        llTwoTwo.setOnClickListener(this);
        kyHeartRateDeviceIntroduceInfo.setOnClickListener(this);
        IntentFilter stateChangeToApp = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks or unregistering throws.
        this.registerReceiver(bluetoothStateReceiver, stateChangeToApp);
    }

    @Override
    protected void afterInit() {
    }

    /**
     * Band-path counterpart of syncCallback, passed to BandSyncManager.startSync; unlike it, both
     * outcomes also clear isConnecting so another connect can begin.
     */
    private BandSyncManager.SyncCallback fitBandCallback = new BandSyncManager.SyncCallback() {
        @Override
        public void onSuccess(EveryDayEntity entity) {
            Log.e("TAG", "onSuccessDataBack: " + entity);
            isConnecting = false;
            ToastUtils.show(HeartRateActivity.this, "数据同步成功！");
            if (hasStepCounter && PEDOMETER_DEVICE.equals(deviceType)) {
                kyHeartRateBluetoothDeviceComment.setText("数据同步成功！");
            } else {
                kyHeartRateBluetoothDeviceComment.setText("数据同步成功！");
            }
            deviceRotation.clearAnimation();
            deviceRotation.setVisibility(View.GONE);
            deviceRotationNoColor.setVisibility(View.VISIBLE);
            LogUtils.d("HeartRateActivity---", "https://www.sample-care.example/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginUserId());
            webview.loadUrl(HttpUtils.serverUrl("https://www.sample-care.example/charts/heartRateLite.html?userId=" + KYunHealthApplication.getInstance().getLoginUserId()));
            if (entity.getHeartRate() != null) {
                heartRateDescription = entity.getHeartRate().getDescription();
                if (!TextUtils.isEmpty(heartRateDescription)) {
                    tv_heart_rate_desc.setText("您的心率：" + heartRateDescription);
                    application.setHeartRateDesc(heartRateDescription);
                    tv_heart_rate_desc.setVisibility(View.VISIBLE);
                } else {
                    application.setHeartRateDesc("");
                    tv_heart_rate_desc.setVisibility(View.GONE);
                }
            }
            setSourceFlag("1");
        }

        @Override
        public void onFailure(String errmsg) {
            isConnecting = false;
            actionBar.setProgressBarVisibility(false);
            deviceRotation.clearAnimation();
            deviceRotation.setVisibility(View.GONE);
            deviceRotationNoColor.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Checks run in a fixed order: no adapter, no BLE, a sync already running, Bluetooth off, and
     * only then a start. When Bluetooth is off the system enable prompt opens, and
     * onActivityResult calls back here once it is on.
     */
    private void connectBluetoothDevice() {
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, "本机没有找到蓝 牙硬件或驱动！");
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        } else if (isConnecting) {
            ToastUtils.show(this, "蓝牙搜索连接中！");
        } else if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
        } else {
            fitBandManager = BandSyncManager.getInstance();
            // The sync starts only when getInstance returns a manager; if it returns null nothing
            // visible happens.
            if (fitBandManager != null) {
                isConnecting = true;
                deviceRotation.setVisibility(View.VISIBLE);
                deviceRotationNoColor.setVisibility(View.GONE);
                deviceRotation.startAnimation(loadingAnimation);
                // The band sync gets the status view and action bar to update, fitBandCallback for
                // the result and the user's step goal from the application.
                fitBandManager.startSync(HeartRateActivity.this, kyHeartRateBluetoothDeviceComment, actionBar, fitBandCallback, application.getStepGoal(), false);
            }
        }
    }

    /**
     * Keeps link navigation inside this WebView and drives the loading hint and error dialog
     * around each page load.
     */
    class HeartRateWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //重写此方法表明点击网页里面的链接还是在当前的webView里跳转
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // tv_hint shows while a page loads; onPageFinished and onReceivedError hide it again.
            tv_hint.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            tv_hint.setVisibility(View.GONE);
            // Reads the description from the application instead of the heartRateDescription
            // field, so the last stored value shows after every load, including the first one
            // before any sync.
            String heartRateDesc = application.getHeartRateDesc();
            if (!TextUtils.isEmpty(heartRateDesc)) {
                tv_heart_rate_desc.setVisibility(View.VISIBLE);
                tv_heart_rate_desc.setText("您的心率：" + heartRateDesc);
            } else {
                tv_heart_rate_desc.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            tv_hint.setVisibility(View.GONE);
            // Any reported load error opens a dialog with its description, and pressing OK closes
            // the whole screen.
            AlertDialog alertDialog = new AlertDialog.Builder(HeartRateActivity.this).create();
            alertDialog.setTitle("ERROR");
            alertDialog.setMessage(description);
            alertDialog.setButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            HeartRateActivity.this.finish();
                        }
                    });
            alertDialog.show();
        }
    }

    @Override
    public void onClick(View v) {
        // Reloaded on every click, whatever the target, so the animation is always set before a
        // sync path uses it.
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
        switch (v.getId()) {
            case R.id.rl_left_bottom:
                startActivity(new Intent(this, HeartRateHistoryRecordsActivity.class));
                break;
            case R.id.ll_two_two:
                startActivity(new Intent(this, GraphHeartRateActivity.class));
                break;
            case R.id.tv_heart_rate_num:
                // The sync runs only after both location permissions are granted; when permission
                // is refused the subscriber does nothing, so no message appears.
                new RxPermissions(this)
                        .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(granted -> {
                    if (granted) {
                        syncHeartRateData();
                    }
                });
                break;
            case R.id.ky_heart_rate_device_introduce_info:
                // Opens the band instructions article in the in-app web screen, passing the
                // address, titles and a "0" TAG through a bundle.
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.sample-care.example/front/help/article/6");
                bundle.putString("title", "手环使用说明");
                bundle.putString("useSelfTitle", "手环使用说明");
                bundle.putString("TAG", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * For the Bluetooth path the order is adapter present, Bluetooth on, BLE supported, then Cling
     * or band. If Bluetooth is off, the enable prompt opens and onActivityResult continues the
     * sync.
     */
    private void syncHeartRateData() {
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, "本机没有找到蓝牙硬件或驱动！");
        } else {
            // In phone-pedometer mode with a step-counter sensor this branch is empty, so the tap
            // does nothing.
            if (hasStepCounter && PEDOMETER_DEVICE.equals(deviceType)) {
            } else {
                if (!bluetoothAdapter.isEnabled()) {
                    Intent enableIntent = new Intent(
                            BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_CODE_ENABLE_BLUETOOTH);
                } else {
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                        } else {
                            kyHeartRateBluetoothDeviceComment.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        }
                    } else {
                        // The number view shows the syncing text and the spinner starts before
                        // either path begins; the callbacks stop the spinner but do not change
                        // this text.
                        tvHeartRateNum.setText("同步中");
                        deviceRotation.setVisibility(View.VISIBLE);
                        deviceRotationNoColor.setVisibility(View.GONE);
                        deviceRotation.startAnimation(loadingAnimation);
                        // A bound Cling device syncs through the shared syncManager for the
                        // logged-in user; otherwise the band path in connectBluetoothDevice runs.
                        if (application.isClingBound()) {
                            kyHeartRateBluetoothDeviceComment.setText("正在连接Acme Band...");
                            kyHeartRateBluetoothDeviceComment.setText("连接成功！正在同步数据...");
                            syncManager.startSync(application.getLoginUserId());
                        } else {
                            // 数据同步
                            connectBluetoothDevice();
                        }
                    }
                }
            }
        }
    }

    /**
     * Follows the adapter's on and off changes while the screen exists, but only for non-pedometer
     * devices on phones with BLE.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing extra yields -1, which matches neither case and is ignored.
                int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (blueState) {
                    case BluetoothAdapter.STATE_OFF:
                        if (!PEDOMETER_DEVICE.equals(deviceType)) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                if (fitBandManager != null) {
                                    // The band manager is reset and dropped, so the next connect
                                    // gets a fresh one from getInstance; isConnecting is cleared
                                    // so that connect is not blocked.
                                    fitBandManager.reset();
                                    fitBandManager = null;
                                }
                                isConnecting = false;
                                deviceRotation.clearAnimation();
                                deviceRotation.setVisibility(View.GONE);
                                deviceRotationNoColor.setVisibility(View.VISIBLE);
                                kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
                            }
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (!PEDOMETER_DEVICE.equals(deviceType)) {
                            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                // Turning Bluetooth on only restores the prompt text; no sync
                                // starts until the user taps again.
                                kyHeartRateBluetoothDeviceComment.setText("点击同步按钮，立即同步！");
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the share library first, so share flows started from this screen
        // receive their results.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Continues only when the enable-Bluetooth prompt returned RESULT_OK and the adapter
        // reports the given state; otherwise nothing happens.
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH && resultCode == RESULT_OK && bluetoothAdapter.getState() == 12) {
            // Uses the same Cling or band choice as syncHeartRateData, but skips the BLE check and
            // the permission request, and also shows a short toast naming the path taken.
            if (application.isClingBound()) {
                kyHeartRateBluetoothDeviceComment.setText("正在连接Acme Band...");
                syncManager.startSync(application.getLoginUserId());
                Toast.makeText(application,"Cling",Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(application, "FitBand", Toast.LENGTH_SHORT).show();
                connectBluetoothDevice();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The Cling device is disconnected on every destroy, whatever the device type.
        ClingSdk.disconnectDevice(false);
        // The band manager is reset unless the screen is in phone-pedometer mode with a
        // step-counter sensor.
        if (!hasStepCounter || !PEDOMETER_DEVICE.equals(deviceType)) {
            if (fitBandManager != null) {
                fitBandManager.reset();
                fitBandManager = null;
            }
        }
        if (bluetoothStateReceiver != null) {
            // Pairs with the registerReceiver call in initListeners.
            unregisterReceiver(bluetoothStateReceiver);
        }
        syncManager = null;
        super.onDestroy();
    }

    public String getSourceFlag() {
        return sourceFlag;
    }

    public void setSourceFlag(String sourceFlag) {
        this.sourceFlag = sourceFlag;
    }

    /**
     * Captures the WebView as a bitmap, writes it to a fixed temp file under ShareUtil.sharePath,
     * decodes that file back into an image and shares it with type "0". A null capture does
     * nothing, and every share overwrites the same file.
     */
    public void shareWebViewImage() {
        Bitmap bmp = ShareUtil.captureWebView(webview);
        if (bmp != null) {
            String savePath = ShareUtil.sharePath + "share_img_temp.jpg";
            File file = new File(savePath);
            ShareUtil.saveBitmap(bmp, file);
            String filePath = ShareUtil.sharePath + "share_img_temp.jpg";
            UMImage image =
                    new UMImage(HeartRateActivity.this, BitmapFactory.decodeFile(filePath));
            ShareUtils.share(this, image, "0");
        }
    }
}
