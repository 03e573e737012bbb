/*
 * Runs the snoring-pillow screen: it shows today's sleep and snoring totals from the local
 * database and lets the user sync new data from a Bluetooth LE pillow. Tapping the sync control
 * requests location permission and makes sure Bluetooth is on. It then registers GattStateReceiver
 * and starts a scan, and the scan callback queues MSG_DEVICE_FOUND, whose handler stops scanning
 * and broadcasts the first matching device as a connect request. Connection and history results
 * come back as broadcasts that drive the progress ring and tip text, and a successful history
 * transfer redraws the figures. A 10 second timer ends each scan and reports failure unless a
 * connect was started, and onDestroy unregisters the receivers it registered and drops pending
 * handler work.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.PillowHistoryRecordsActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecord;
import com.elvitec.android.aoyahealth.pillow.model.SleepRecordDetail;
import com.elvitec.android.aoyahealth.pillow.receiver.BleInitFinisReceive;
import com.elvitec.android.aoyahealth.pillow.receiver.HistoryDataReceive;
import com.elvitec.android.aoyahealth.pillow.receiver.InitProductUIDReceive;
import com.elvitec.android.aoyahealth.pillow.receiver.SyncDeviceTimeReceive;
import com.elvitec.android.aoyahealth.pillow.service.BluetoothLeService;
import com.elvitec.android.aoyahealth.pillow.util.DateUtils;
import com.elvitec.android.aoyahealth.utils.AppConstants;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PillowActivity extends BaseActivity {

    /**
     * Handler message codes: MSG_SHOW_START shows the loading ring with the text in msg.obj,
     * MSG_SYNC_FAILED resets the ring and shows msg.obj as the error, and MSG_DEVICE_FOUND starts
     * the connect to the first scanned device.
     */
    private static final int MSG_SHOW_START = 1;
    private static final int MSG_SYNC_FAILED = 2;
    private static final int MSG_DEVICE_FOUND = 3;

    /**
     * Only read in this class, by the sync click handler.
     */
    public static boolean isSyncing = false;
    @BindView(R.id.actionbar)
    ActionBar actionbar;
    @BindView(R.id.rb_press_num)
    ColorCircleRingProgressView rbPressNum;
    @BindView(R.id.tv_completeness)
    TextView tvComplete;
    @BindView(R.id.rb_press_num_no_color)
    ColorCircleRingProgressView rbPressNumNoColor;
    @BindView(R.id.tv_pillow_tips)
    TextView tvPillowTips;
    @BindView(R.id.tv_pillow_sleep_time)
    TextView tvPillowSleepTime;
    @BindView(R.id.tv_pillow_sleep_rate)
    TextView tvPillowSleepRate;
    @BindView(R.id.tv_pillow_snoring_rate)
    TextView tvPillowSnoringRate;
    @BindView(R.id.tv_pillow_snoring_num)
    TextView tvPillowSnoringNum;
    @BindView(R.id.tv_pillow_stop_num)
    TextView tvPillowStopNum;
    @BindView(R.id.rl_pillow_start)
    RelativeLayout rlPillowStart;
    @BindView(R.id.ll_pillow_share)
    LinearLayout llPillowShare;

    /**
     * Loaded only after location permission is granted and before any scan starts, so the handler
     * and GattStateReceiver, which start it, find it set.
     */
    private Animation mLoadAninmation;
    private BluetoothAdapter bluetoothAdapter;
    private String savedDeviceAddress;
    /**
     * isScanning is true from startLeScan until a device is found or the scan is stopped;
     * deviceFound marks that a pillow was seen and is reset on disconnect or a failed scan;
     * connectPending asks MSG_DEVICE_FOUND to show the loading ring.
     */
    private boolean isScanning = false;
    private boolean deviceFound = false;
    private boolean connectPending = false;
    /**
     * This class writes 1 on MSG_DEVICE_FOUND, 2 on GATT connect, and 0 on disconnect or a scan
     * that found nothing.
     */
    public static int connectState = 3;// 0未连接,1连接中,2已连接
    /**
     * Stays true until the first tap that finds Bluetooth already on; that tap registers
     * GattStateReceiver, and later taps only rescan.
     */
    private boolean isFirstRequest = true;
    /**
     * Set by connectDevice and cleared at each scan start; the 10 second scan timeout reports
     * failure only while it is false.
     */
    private boolean deviceConnecting = false;
    /**
     * Lets onDestroy unregister GattStateReceiver only if it was registered, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean gattReceiverRegistered = false;
    /**
     * Every matching scan result is appended, and MSG_DEVICE_FOUND always connects to index 0;
     * only closeConnection clears it, so otherwise entries from earlier scans stay at the front.
     */
    private List<BluetoothDevice> bleDeviceArrayList = new ArrayList<BluetoothDevice>();

    private BleInitFinisReceive bleInitFinisReceive;
    private InitProductUIDReceive ProductUidReceive;
    private HistoryDataReceive historyDataReceive;
    private SyncDeviceTimeReceive syncDeviceTimeReceive;
    private DataBaseManager dbManager;
    private List<SleepRecord> sleepList;
    private List<SleepRecordDetail> fatigueList;
    private KYunHealthApplication app;

    /**
     * Registered by registerGattReceiver; every handled action resets the sync label, and the
     * failure and timeout actions also call closeConnection so the next attempt starts with an
     * empty device list.
     */
    private BroadcastReceiver GattStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "action_gatt_connected":
                    // 连接成功
                    isScanning = false;
                    connectState = 2;
                    // Keeps the ring spinning while history data is transferred; one of the
                    // history actions below stops it.
                    rbPressNum.setVisibility(View.VISIBLE);
                    rbPressNumNoColor.setVisibility(View.GONE);
                    rbPressNum.startAnimation(mLoadAninmation);
                    tvPillowTips.setText("设备连接成功,正在同步数据...");
                    tvComplete.setText("同步");
                    break;
                case "action_gatt_disconnected":
                    // 连接断开
                    isScanning = false;
                    // Clearing deviceFound makes the next tap scan again instead of only setting
                    // connectPending.
                    deviceFound = false;
                    connectState = 0;
                    rbPressNum.clearAnimation();
                    rbPressNum.setVisibility(View.GONE);
                    rbPressNumNoColor.setVisibility(View.VISIBLE);
                    tvPillowTips.setText("设备连接已断开,请重新连接");
                    tvComplete.setText("同步");
                    break;
                case "action_receive_history_data_success":
                    String time = DateUtils.formatDay(System.currentTimeMillis());
                    LogUtils.log("当前时间:" + time);
                    // Reloads the figures for today's date, the same key loadData uses, so the
                    // screen reflects what the database holds after the transfer.
                    showSleepData(time);
                    rbPressNum.clearAnimation();
                    rbPressNum.setVisibility(View.GONE);
                    rbPressNumNoColor.setVisibility(View.VISIBLE);
                    tvPillowTips.setText("数据同步成功");
                    tvComplete.setText("同步");
                    break;
                case "action_receive_history_data_failed":
                    rbPressNum.clearAnimation();
                    rbPressNum.setVisibility(View.GONE);
                    rbPressNumNoColor.setVisibility(View.VISIBLE);
                    tvPillowTips.setText("数据同步失败,请重试");
                    tvComplete.setText("同步");
                    closeConnection();
                    break;
                case "action_receive_history_data_time_out":
                    rbPressNum.clearAnimation();
                    rbPressNum.setVisibility(View.GONE);
                    rbPressNumNoColor.setVisibility(View.VISIBLE);
                    tvPillowTips.setText("同步数据超时,请重试");
                    tvComplete.setText("同步");
                    closeConnection();
                    break;
                default:
                    break;
            }
        }
    };
    // 扫描回调
    BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            Log.e("jdoe", "设备地址" + device.getAddress() + "device.name==" + device.getName());
            // Only devices whose advertised name is non-empty and starts with "HW" count; each hit
            // adds the device and queues MSG_DEVICE_FOUND, so several hits before stopLeScan queue
            // several messages, and each one connects to the first list entry.
            if(device!=null&&!TextUtils.isEmpty(device.getName())&&device.getName().startsWith("HW")) {
                bleDeviceArrayList.add(device);
                deviceFound = true;
                isScanning = false;
                connectPending = true;
                Message msg = new Message();
                msg.what = MSG_DEVICE_FOUND;
                handler.sendMessage(msg);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHOW_START:
                    rbPressNum.setVisibility(View.VISIBLE);
                    rbPressNumNoColor.setVisibility(View.GONE);
                    rbPressNum.startAnimation(mLoadAninmation);
                    tvComplete.setText("开始");
                    tvPillowTips.setText(String.valueOf(msg.obj));
                    break;
                case MSG_DEVICE_FOUND: {
                    tvPillowTips.setText("设备连接中...");
                    // connectPending is set true by each scan hit and by a tap while a device is
                    // already known, so the ring is shown in those cases; the flag is cleared once
                    // handled.
                    if(connectPending){
                        rbPressNum.setVisibility(View.VISIBLE);
                        rbPressNumNoColor.setVisibility(View.GONE);
                        rbPressNum.startAnimation(mLoadAninmation);
                    }
                    connectPending = false;
                    // Stops the scan before connecting; the 10 second timer still fires but
                    // reports nothing, because connectDevice sets deviceConnecting.
                    setScanning(false);
                    connectState = 1;
                    connectDevice(bleDeviceArrayList.get(0));
                }
                break;
                case MSG_SYNC_FAILED:
                    // Ends a scan that found nothing: clearing deviceFound and setting state 0
                    // lets the next tap start a fresh scan.
                    connectState = 0;
                    deviceFound = false;
                    rbPressNum.clearAnimation();
                    rbPressNum.setVisibility(View.GONE);
                    rbPressNumNoColor.setVisibility(View.VISIBLE);
                    tvPillowTips.setText(String.valueOf(msg.obj));
                    tvComplete.setText("同步");
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Starts BluetoothLeService on each resume unless its static isRunning flag is already
        // set.
        if (!BluetoothLeService.isRunning) {
            startService(new Intent(PillowActivity.this, BluetoothLeService.class));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pillow;
    }

    @Override
    protected void initData() {
        // Binds the @BindView fields before actionbar is used below.
        ButterKnife.bind(this);
        actionbar.setTitle("止鼾枕");
        actionbar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        actionbar.setViewPlusVisibility(true);
        actionbar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void performAction(View view) {
                // Passes the ll_pillow_share view to ShareUtil.share; the completion callback is
                // empty.
                ShareUtil.share(PillowActivity.this, findViewById(R.id.ll_pillow_share), "健康睡眠！", "6", new ShareUtil.ShareCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        });
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void initViews() {
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    protected void initBluetoothAdapter() {
        // The adapter stays null when no BluetoothManager is returned, which checkBluetoothAndScan
        // reports with a toast.
        BluetoothManager manager = (BluetoothManager) getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        }
        // These four receivers are registered for the whole life of the activity and unregistered
        // in onDestroy.
        registerBleInitFinisReceiver();
        registerSyncDeviceTimeReceiver();
        registerProductUIDReceiver();
        registerHistoryDataReceiver();
    }

    @Override
    protected void loadData() {
        // dbManager must be assigned before showSleepData runs, which also uses it when
        // GattStateReceiver reports history success.
        dbManager = DataBaseManager.getInstance();
        showSleepData(DateUtils.formatDay(System.currentTimeMillis()));
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * @title 设置广播接收器过滤
     * @description 蓝牙初始化完成
     */
    private void registerBleInitFinisReceiver() {
        bleInitFinisReceive = new BleInitFinisReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_ble_init_finish");
        registerReceiver(bleInitFinisReceive, filter);
    }

    /**
     * @title 设置广播接收器过滤
     * @description 获取UUID
     */
    private void registerProductUIDReceiver() {
        ProductUidReceive = new InitProductUIDReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_product_uid_success");
        filter.addAction("action_product_uid_failed");
        filter.addAction("action_product_uid_time_out");
        registerReceiver(ProductUidReceive, filter);
    }

    /**
     * @title 设置广播接收器过滤
     * @description 接收历史数据
     */
    private void registerHistoryDataReceiver() {
        historyDataReceive = new HistoryDataReceive();
        IntentFilter filter = new IntentFilter();
        // The success, failure and timeout actions are also in GattStateReceiver's filter, so both
        // receivers get them once that one is registered.
        filter.addAction("action_receive_history_data_success");
        filter.addAction("action_receive_history_data_failed");
        filter.addAction("action_receive_history_data_finish");
        filter.addAction("action_receive_history_data_time_out");
        registerReceiver(historyDataReceive, filter);
    }

    /**
     * @title 设置广播接收器过滤
     * @description 设置设备时间
     */
    private void registerSyncDeviceTimeReceiver() {
        syncDeviceTimeReceive = new SyncDeviceTimeReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_update_time_success");
        filter.addAction("action_update_time_failed");
        filter.addAction("action_update_time_time_out");
        registerReceiver(syncDeviceTimeReceive, filter);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @OnClick({R.id.tv_completeness, R.id.history_pillow, R.id.data_line_pillow, R.id.iv_pillow_setting, R.id.rl_pillow_start})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_completeness:
                // RxPermissions emits one Boolean, true only when both location permissions are
                // granted; nothing happens on denial.
                new com.tbruyelle.rxpermissions2.RxPermissions(this)
                        .request(
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                        .subscribe(new Consumer<Boolean>() {
                            @Override
                            public void accept(Boolean granted) throws Exception {
                                if(granted){
                                    mLoadAninmation = AnimationUtils.loadAnimation(PillowActivity.this,
                                            R.anim.ky_loading_animation);
                                    // Scanning is started unless both isScanning and isSyncing are
                                    // true.
                                    if (!isScanning || !isSyncing) {
                                        checkBluetoothAndScan();
                                    }
                                }
                            }
                        });
                break;
            case R.id.history_pillow:
                // 查看历史数据
                startActivity(new Intent(this, PillowHistoryRecordsActivity.class));
                break;
            case R.id.data_line_pillow:
                // 查看数据
                startActivity(new Intent(this, PillowDataActivity.class));
                break;
            case R.id.iv_pillow_setting:
                startActivity(new Intent(this, PillowSettingActivity.class));
                break;
        }
    }

    // 检查手机蓝牙状态,进行扫描
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void checkBluetoothAndScan() {
        // Three paths: no adapter shows a toast; the first tap either asks to enable Bluetooth or
        // registers GattStateReceiver, which also starts scanning; later taps ask to enable
        // Bluetooth or, on LE hardware, scan or mark a pending connect.
        if (bluetoothAdapter == null) {
            ToastUtils.showToast(PillowActivity.this, "本机没有找到蓝牙硬件或驱动！");
        } else if (isFirstRequest) {
            isFirstRequest = false;
            LogUtils.d("jdoe", "是否是第一个" + isFirstRequest);
            if (!bluetoothAdapter.isEnabled()) {
                // Restoring the flag keeps the receiver registration for the next tap after
                // Bluetooth has been enabled.
                isFirstRequest = true;
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The result arrives in onActivityResult under the same request code.
                startActivityForResult(enableBtIntent,
                        11569);
            } else {
                registerGattReceiver();
            }
        } else {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent,
                        11569);
            } else {
                try {
                    if (!PillowActivity.this.getPackageManager().hasSystemFeature(
                            PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtils.showToast(PillowActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                    } else {
                        // With a device already found, a tap only sets connectPending instead of
                        // scanning again; deviceFound is cleared on disconnect or a failed scan.
                        if(deviceFound){
                            connectPending = true;
                            ToastUtils.showToast(this,"正在连接设备中...");
                        }else{
                            setScanning(true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void registerGattReceiver() {
        try {
            // Without the Bluetooth LE system feature only the tip text is set and no receiver is
            // registered, so gattReceiverRegistered stays false.
            if (!this.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.showToast(PillowActivity.this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                if (Build.VERSION.SDK_INT >= 18) {
                    tvPillowTips.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    tvPillowTips.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                BluetoothManager manager = (BluetoothManager) getApplication().getSystemService(Context.BLUETOOTH_SERVICE);
                if (manager != null) {
                    bluetoothAdapter = manager.getAdapter();
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("action_gatt_connected");
                filter.addAction("action_gatt_disconnected");
                filter.addAction(BluetoothDevice.ACTION_UUID);
                filter.addAction("action_receive_history_data_success");
                filter.addAction("action_receive_history_data_failed");
                filter.addAction("action_receive_history_data_time_out");
                // Includes BluetoothDevice.ACTION_UUID, which GattStateReceiver's switch drops in
                // its default branch.
                registerReceiver(GattStateReceiver, filter);
                gattReceiverRegistered = true;
                // Registration happens once; later taps call setScanning directly.
                setScanning(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void setScanning(boolean scanning) {
        if (scanning) {
            Message msg=handler.obtainMessage();
            msg.what = MSG_SHOW_START;
            msg.obj=getResources().getString(R.string.ky_weight_search_bluetooth);
            handler.sendMessage(msg);
            savedDeviceAddress = KYunHealthApplication.getInstance().getPreference(this, AppConstants.KEY_PILLOW_ADDRESS, "");
            // 10秒后停止扫描,未连接设备则提示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    if (!deviceConnecting) {
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_SYNC_FAILED;
                        msg.obj = "没有找到设备，请重新搜索！";
                        handler.sendMessage(msg);
                    }
                }
            }, 10000);
            isScanning = true;
            // Reset here so a connect from an earlier scan does not silence this scan's timeout.
            deviceConnecting = false;
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            isScanning = false;
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Shows the totals for one day key from DateUtils.formatDay; null or empty lists leave every
     * figure at zero.
     */
    private void showSleepData(String time) {
        String deviceId = KYunHealthApplication.getInstance().getPreference(this, AppConstants.KEY_PILLOW_DEVICE_ID, "");
        sleepList = dbManager.selectPillowSleep(time);
        fatigueList = dbManager.selectPillowSnore(time);
        int fatigueSize = dbManager.getPillowSnoreCount(time);
        int allSleepSecond = 0;
        double timeTotal = 0;
        if (sleepList != null && sleepList.size() > 0) {
            for (SleepRecord record : sleepList) {
                // Durations are summed as end minus start and later divided by 3600, so they are
                // taken as seconds.
                allSleepSecond += record.getEndTime() - record.getStartTime();
            }
        }
        if (fatigueList != null && fatigueList.size() > 0) {
            for (SleepRecordDetail record : fatigueList) {
                timeTotal += record.getEndTime() - record.getStartTime();
            }
        }
        double sleepTime = 0;
        double snoringRate = 0;
        double sleepRate = 0;
        // Guarding on a positive total avoids dividing by zero. Example: sleep records totalling
        // 28800 give 8.0 hours; snore periods totalling 2880 give a ratio of 0.1 before
        // NumberUtils.roundRate, and the sleep rate is 1 minus the rounded snore rate.
        if (allSleepSecond > 0) {
            sleepTime = allSleepSecond / 3600.0;
            snoringRate = NumberUtils.roundRate(timeTotal / allSleepSecond);
            sleepRate = 1.0 - snoringRate;
            // Caps the shown sleep time at 24 hours when the day's records add up to more.
            if (sleepTime > 24.0) {
                sleepTime = 24.0;
            }
        }
        int num = 0;
        // randomLevel returns 0, 1 or 2; 0 and 1 multiply the stop count by 3 and 2 multiplies it
        // by 4, so with 5 stops the snoring count shows 15 or 20.
        switch (randomLevel()) {
            case 1:
                num = fatigueSize * 3;
                break;
            case 2:
                num = fatigueSize * 4;
                break;
            case 3:
                num = fatigueSize * 5;
                break;
            default:
                num = fatigueSize * 3;
                break;
        }
        tvPillowSleepTime.setText(String.valueOf(NumberUtils.roundHours(sleepTime)));
        // Rates are turned into percentages by multiplying by 100, with no further rounding here.
        tvPillowSnoringRate.setText(String.valueOf(snoringRate * 100.0));
        tvPillowSleepRate.setText(String.valueOf(sleepRate * 100.0));
        tvPillowSnoringNum.setText(String.valueOf(num));
        // The stop count is the value from getPillowSnoreCount, not the size of fatigueList.
        tvPillowStopNum.setText(String.valueOf(fatigueSize));
    }

    private int randomLevel() {
        // Math.random() is in [0, 1), so the product truncates to 0, 1 or 2.
        return (int) (Math.random() * 3);
    }

    private void connectDevice(BluetoothDevice device) {
        // Marks the connect so the pending scan timeout stays silent, then broadcasts
        // action_connect_ble with the device under the key ble_devices.
        deviceConnecting = true;
        isScanning = false;
        Intent intent = new Intent();
        intent.setAction("action_connect_ble");
        Bundle bundle = new Bundle();
        bundle.putParcelable("ble_devices", device);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    // 清空已找到的设备并断开连接
    private void closeConnection() {
        // Clearing the list makes the next scan's first hit the device at index 0.
        bleDeviceArrayList.clear();
        Intent intent = new Intent();
        intent.setAction("action_close_connect");
        sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        try {
            if (gattReceiverRegistered) {
                unregisterReceiver(GattStateReceiver);
            }

            if (bleInitFinisReceive != null) {
                this.unregisterReceiver(bleInitFinisReceive);
            }

            if (ProductUidReceive != null) {
                this.unregisterReceiver(ProductUidReceive);
            }

            if (historyDataReceive != null) {
                this.unregisterReceiver(historyDataReceive);
            }

            if (syncDeviceTimeReceive != null) {
                this.unregisterReceiver(syncDeviceTimeReceive);
            }

            // Stops a running scan before dropping the adapter.
            if(bluetoothAdapter!=null){
                bluetoothAdapter.stopLeScan(mLeScanCallback);
                bluetoothAdapter =null;
            }

            if (mLeScanCallback != null) {
                mLeScanCallback = null;
            }

            if(handler!=null){
                // Removing all callbacks and messages cancels a pending scan timeout and queued UI
                // messages so none run after destroy.
                handler.removeCallbacksAndMessages(null);
                handler =null;
            }
        } catch (Exception e) {
            // Catching here lets super.onDestroy run even if one of the steps above throws.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 11569:
                // Only a toast is shown and no scan starts; the user taps the sync control again,
                // and if this was the first attempt, that tap registers GattStateReceiver and
                // scans because isFirstRequest was restored.
                if (resultCode == Activity.RESULT_OK) {
                    ToastUtils.showToast(PillowActivity.this, "已打开蓝牙");
                }
                break;
        }
    }
}
