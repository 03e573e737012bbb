/*
 * Shows today's steps, goal completion, distance and energy for the logged-in user, and refreshes
 * them from a Cling band, from another band through BandSyncManager, or from the phone's step
 * counter. initData reads the device mode and checks for a step sensor, and those two values pick
 * the path in most later branches. In pedometer mode onResume asks the step service to count, and
 * counts come back through StepReceiver and messageHandler. In band mode the sync button ends in
 * one of two callbacks, which pass an EveryDayEntity to applyEveryDayEntity; it stores the sport
 * and sleep values, then syncTodaySteps and refreshViews redraw the screen. loadData also fetches
 * the user's sport group and its ranking list over HTTP.
 */
package com.elvitec.android.aoyahealth.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hicling.clingsdk.ClingSdk;
import com.hicling.clingsdk.devicemodel.PERIPHERAL_DEVICE_INFO_CONTEXT;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.SportHistoryRecordsActivity;
import com.elvitec.android.aoyahealth.adapter.GroupRankingAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.cling.ClingSyncManager;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.StepTableItem;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.entity.GroupRunRankingListEntity;
import com.elvitec.android.aoyahealth.entity.SportGroupEntity;
import com.elvitec.android.aoyahealth.fitband.device.BandSyncManager;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.elvitec.android.aoyahealth.view.ColorfulRingProgressView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Screen state lives in plain fields that are read and written on the main thread, except
 * animatedPercent, which the ring animation thread in refreshViews also increments.
 */
public class SportActivity extends BaseActivity {

    private static final String TAG = SportActivity.class.getSimpleName();
    /**
     * Device type value that, together with hasStepSensor, selects phone step counting over
     * Bluetooth sync in onResume, startSync, startBluetoothSync, refreshViews and onDestroy;
     * bluetoothStateReceiver compares against it without checking the sensor.
     */
    public static final String PEDOMETER_MODE = "PEDOMETER";
    private ActionBar actionBar;
    /**
     * Passed with the enable-Bluetooth request so that onActivityResult can recognise the answer
     * and carry on with the sync once the adapter is on.
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 1;
    private BluetoothAdapter bluetoothAdapter;
    private static PERIPHERAL_DEVICE_INFO_CONTEXT deviceInfo = null;
    private ImageButton helpButton;
    private KYunHealthApplication app;

    /**
     * Today's sport totals, copied from the last applied EveryDayEntity and zero before any;
     * refreshViews divides runDistance by 1000 to show kilometres.
     */
    private int runSteps, runGoal, runDistance;
    private int progress;
    /**
     * sportRecordDate starts empty, so syncTodaySteps writes nothing to the step table until an
     * entity dated today has been applied.
     */
    private String sportType = "3", sportRecordDate = "";
    private String mode = "";
    private String sleepType = "";
    private String sleepRecordDate = "";
    /**
     * Stays "0" until a band sync through BandSyncManager succeeds, when fitBandSyncCallback sets
     * it to "1"; the Cling callback leaves it alone.
     */
    private String sleepPoint = "0";

    private float activeCalories;
    private TextView energyText;
    private TextView pressNumText, completenessText, progressTipsText, distanceText, goalText;
    private ColorfulRingProgressView progressView;
    private TextView groupText;
    private LinearLayout historyLayout, statisticsLayout;
    /**
     * Loaded again at the start of every onClick; the coloured sync ring plays it while a sync is
     * running.
     */
    private Animation loadingAnimation;
    private TextView hintText;
    private ListView listView;
    private ClingSyncManager clingSyncManager;
    private BandSyncManager fitBandManager;
    /**
     * The two rings are swapped as a pair: syncRingView is shown and animated while syncing, and
     * syncRingNoColorView is shown when idle. Every start and end of a sync toggles both.
     */
    private ColorCircleRingProgressView syncRingView, syncRingNoColorView;
    /**
     * Percent currently drawn on the ring. syncTodaySteps sets it to -1 so the thread in
     * refreshViews counts up from 0, while updateStepDisplay sets it straight from the pedometer
     * count.
     */
    private int animatedPercent;
    private boolean hasStepSensor;
    private EveryDayEntity everyDayEntity;
    /**
     * Blocks startBluetoothSync from starting a second BandSyncManager sync. fitBandSyncCallback
     * clears it, and so does the Bluetooth-off branch of bluetoothStateReceiver; the Cling path
     * never sets it.
     */
    private boolean syncing = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_sport;
    }

    @Override
    protected void initData() {
        // The mode is read here and again in every onResume, so a device change made in the
        // binding screen takes effect when the user returns.
        app = KYunHealthApplication.getInstance();
        mode = app.getDeviceType();
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle(getString(R.string.ky_str_archive_sport_title));
        actionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return -1;
            }
        });
        // The second extra action-bar button opens the device binding screen.
        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {

            @Override
            public int getDrawable() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void performAction(View view) {
                openActivity(KYBindingDeviceActivity.class);
            }
        });
        actionBar.setViewPlusVisibility(true);
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public void performAction(View view) {
                // Shares a capture of the ky_screen_shot_layout view with fixed text and the code
                // "6"; the completion callback does nothing.
                ShareUtil.share(SportActivity.this, findViewById(R.id.ky_screen_shot_layout),
                        "不积跬步，无以至千里！", "6", new ShareUtil.ShareCallback() {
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
        // Phone pedometer needs both the step counter feature and the sensor itself
        hasStepSensor = getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_COUNTER) &&
                ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null;

        // Null when the activity is started without the "everyday" extra; loadData then shows
        // stored values only after a sync.
        everyDayEntity = (EveryDayEntity) getIntent().getSerializableExtra("everyday");
    }

    @Override
    protected void initViews() {
        pressNumText = (TextView) findViewById(R.id.tv_sport_press_num);
        helpButton = (ImageButton) findViewById(R.id.imgBtn_help);
        completenessText = (TextView) findViewById(R.id.tv_completeness);
        progressTipsText = (TextView) findViewById(R.id.tv_progress_tips);
        distanceText = (TextView) findViewById(R.id.tv_sport_distance);
        goalText = (TextView) findViewById(R.id.tv_sport_goal_steps);
        energyText = (TextView) findViewById(R.id.tv_sport_energy);
        historyLayout = (LinearLayout) findViewById(R.id.layout_sport_history_record);
        statisticsLayout = (LinearLayout) findViewById(R.id.layout_sport_data_statistics);
        progressView = (ColorfulRingProgressView) findViewById(R.id.colorful_progress_view);

        listView = (ListView) findViewById(R.id.listview_sport);
        hintText = (TextView) findViewById(R.id.tv_hint);
        groupText = (TextView) findViewById(R.id.tv_sport_group);
        syncRingView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num);
        syncRingNoColorView = (ColorCircleRingProgressView) findViewById(R.id.rb_press_num_no_color);
    }

    @Override
    protected void initListeners() {
        clingSyncManager = ClingSyncManager.getInstance();
        // The singleton is bound to this activity, the tips text view and clingSyncCallback, so
        // every Cling connect or load result reaches clingSyncCallback.
        clingSyncManager.init(0, this, progressTipsText, clingSyncCallback);
        historyLayout.setOnClickListener(this);
        statisticsLayout.setOnClickListener(this);
        pressNumText.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        groupText.setOnClickListener(this);
        // getDefaultAdapter returns null on devices without Bluetooth; startSync and
        // startBluetoothSync check for that first and show a toast.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered for as long as the activity lives and unregistered in onDestroy.
        registerReceiver(bluetoothStateReceiver, filter);
        // The step receiver is registered whenever a sensor exists, whatever the mode, which
        // matches the condition onDestroy uses to unregister it.
        if (hasStepSensor) {
            stepReceiver = new StepReceiver();
            IntentFilter filter1 = new IntentFilter();
            // Each local broadcast on this action carries an int "step" extra, which StepReceiver
            // forwards to the display.
            filter1.addAction("com.elvitec.aoyahealth.step.StepActivity");
            LocalBroadcastManager.getInstance(this).registerReceiver(stepReceiver, filter1);
        }
    }

    /**
     * Starts a BandSyncManager sync for bands other than Cling. The checks run in this order: no
     * adapter gives a toast, pedometer mode does nothing, a disabled adapter triggers an enable
     * request that continues in onActivityResult, missing BLE gives a message, and a sync already
     * running gives a toast. Only then does the sync start, and fitBandSyncCallback later resets
     * syncing and the rings.
     */
    private void startBluetoothSync() {
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, "本机没有找到蓝牙硬件或驱动！");
        } else if (!hasStepSensor || !PEDOMETER_MODE.equals(mode)) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                // API level 18 is where Android added Bluetooth LE, so the tip shown for a device
                // without LE differs below and above that level.
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                if (syncing) {
                    ToastUtils.show(this, "蓝牙搜索连接中！");
                } else {
                    fitBandManager = BandSyncManager.getInstance();
                    // If getInstance returns null nothing starts, and syncing stays false so a
                    // later tap can try again.
                    if (fitBandManager != null) {
                        syncing = true;
                        pressNumText.setText("同步中");
                        syncRingView.setVisibility(View.VISIBLE);
                        syncRingNoColorView.setVisibility(View.GONE);
                        syncRingView.startAnimation(loadingAnimation);
                        fitBandManager.startSync(this, progressTipsText, actionBar, fitBandSyncCallback, app.getStepGoal(), false);
                    }
                }
            }
        }
    }

    /**
     * Shows any day summary passed in at once, then posts the user id to /sport/group. A reply
     * with code "200" fills the group views, any other code shows its description, and an
     * unparsable or empty reply shows a generic error. onError is empty, so a network failure
     * leaves the group area as it was.
     */
    @Override
    protected void loadData() {
        if (everyDayEntity != null)
            applyEveryDayEntity(everyDayEntity);

        HttpUtils.post("/sport/group").addParams("userId", app.getLoginUserId()).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<SportGroupEntity> baseEntity = new Gson().fromJson(response,
                        new TypeToken<BaseEntity<SportGroupEntity>>() {
                        }.getType());
                if (baseEntity == null) {
                    ToastUtils.show(SportActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(baseEntity.getCode())) {
                    bindGroupInfo(baseEntity.getDetail());
                } else {
                    ToastUtils.show(SportActivity.this, baseEntity.getDescription());
                }
            }
        });
    }

    /**
     * Sets the empty view first, so a missing group or ranking list leaves the list empty and
     * shows hintText. The group id goes on groupText as its tag; onClick opens the ranking screen
     * only when that tag is set. The adapter gets today's date as yyyy-MM-dd and "1", and
     * adjustListViewHeight must run after setAdapter because it reads the adapter back from the
     * list.
     */
    private void bindGroupInfo(SportGroupEntity sportGroupEntity) {
        listView.setEmptyView(hintText);
        if (sportGroupEntity != null && sportGroupEntity.getGroupRank() != null) {
            groupText.setTag(sportGroupEntity.getGroupId());
            groupText.setText(sportGroupEntity.getGroupName());
            List<GroupRunRankingListEntity> rankingListEntities = sportGroupEntity.getGroupRank();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            listView.setAdapter(new GroupRankingAdapter(SportActivity.this, rankingListEntities, app.getLoginUserId(), simpleDateFormat.format(calendar.getTime()), "1"));
            adjustListViewHeight(listView);
        } else {
            groupText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Runs on every return to the screen. Pedometer mode restarts the step service. A device
     * without BLE gets the unsupported message. Otherwise the sync prompt is shown and the screen
     * is redrawn from the stored fields through syncTodaySteps.
     */
    @Override
    protected void onResume() {
        super.onResume();
        ShareUtils.reset();
        mode = app.getDeviceType();
        if (hasStepSensor && PEDOMETER_MODE.equals(mode)) {
            progressTipsText.setText("正在使用手机计步");
            pressNumText.setText("计步中");
            startStepService();
        } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            if (android.os.Build.VERSION.SDK_INT >= 18) {
                progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
            } else {
                progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
            }
        } else {
            progressTipsText.setText("点击同步按钮，立即同步！");
            pressNumText.setText("同步");
            syncTodaySteps();
        }
        // Opens the help overlay with a fade on each resume for as long as the application's help
        // flag is false.
        if (!KYunHealthApplication.getInstance().isHelpShown()) {
            Intent intent = new Intent();
            intent.setClass(this, HelpImgActivity.class);
            intent.putExtra("thisLayout", "5");
            startActivity(intent);
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    /**
     * Dispatches by view id: the help page, the sync button (after the location permission check),
     * the group ranking, the history list and the statistics graph; other ids do nothing.
     */
    @Override
    public void onClick(View v) {
        loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
        switch (v.getId()) {
            case R.id.imgBtn_help:
                Intent sportHelp = new Intent(this, WebViewActivity.class);
                Bundle sportBundle = new Bundle();
                String sportUrl = "http://cms.example/front/help/article/6";
                sportBundle.putString("url", sportUrl);
                sportBundle.putString("title", "手环使用说明");
                sportBundle.putString("useSelfTitle", "手环使用说明");
                sportBundle.putString("TAG", "0");
                sportHelp.putExtras(sportBundle);
                startActivity(sportHelp);
                break;
            case R.id.tv_sport_press_num:
                // Bluetooth LE scanning needs location permission
                new RxPermissions(this)
                        .request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                        .subscribe(granted -> {
                            // RxPermissions emits one boolean for the whole request, true only
                            // when both location permissions are granted; a denial ends without a
                            // message and without syncing.
                            if (granted) {
                                startSync();
                            }
                        });
                break;
            case R.id.tv_sport_group:
                // The tag is set only when bindGroupInfo received a group with a ranking list, so
                // before that, or with no group, the click does nothing.
                if (groupText.getTag() != null) {
                    Intent intent = new Intent(this, GroupRankingActivity.class);
                    Bundle bundle = new Bundle();

                    // Appending an empty string turns the tag into text whatever its runtime type.
                    bundle.putString("groupId", (groupText.getTag()) + "");
                    bundle.putString("positionDate", "");
                    bundle.putInt("position", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                break;
            case R.id.layout_sport_history_record:
                openActivity(SportHistoryRecordsActivity.class);
                break;
            case R.id.layout_sport_data_statistics:
                // GraphActivity reads these fixed extras to build the sport statistics view.
                Bundle bundle = new Bundle();
                bundle.putInt("graph", 6);
                bundle.putString("title", "运动数据统计");
                bundle.putString("sharePoint", "15");
                bundle.putBoolean("isSportOrSleep", true);
                openActivity(GraphActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    /**
     * Entry point of the sync button once permissions are granted. It repeats the adapter, mode,
     * enabled and BLE checks of startBluetoothSync, and in pedometer mode with a sensor it does
     * nothing because counting is continuous. Otherwise it starts the ring animation and then
     * either loads data from an already connected Cling band, connects to it with the user id, or
     * hands over to startBluetoothSync when no Cling band is bound.
     */
    private void startSync() {
        if (bluetoothAdapter == null) {
            ToastUtils.show(this, "本机没有找到蓝牙硬件或驱动！");
        } else if (!hasStepSensor || !PEDOMETER_MODE.equals(mode)) {
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BLUETOOTH);
            } else if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                if (android.os.Build.VERSION.SDK_INT >= 18) {
                    progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                } else {
                    progressTipsText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                }
            } else {
                pressNumText.setText("同步中");
                syncRingView.setVisibility(View.VISIBLE);
                syncRingNoColorView.setVisibility(View.GONE);
                syncRingView.startAnimation(loadingAnimation);
                if (app.isClingBound()) {
                    progressTipsText.setText("正在连接ExampleBand...");
                    // Results of both the direct load and the connect arrive in clingSyncCallback,
                    // registered in initListeners.
                    if (clingSyncManager.isConnected()) {
                        ClingSdk.loadDeviceData();
                    } else {
                        clingSyncManager.connect(app.getLoginUserId());
                    }
                } else {
                    startBluetoothSync();
                }
            }
        }
    }

    /**
     * Stays null when the device has no step sensor; initListeners creates it and onDestroy
     * unregisters it under the same sensor condition.
     */
    private StepReceiver stepReceiver;

    /**
     * Asks the step service to start counting.
     */
    public void startStepService() {
        // Sent through LocalBroadcastManager, so only receivers in this process registered for
        // this action get it; the int extra cmd is 1, and it is sent on every resume in pedometer
        // mode.
        Intent intent = new Intent();
        intent.setAction("com.elvitec.step.StepService");
        intent.putExtra("cmd", 1);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        com.umeng.socialize.UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == RESULT_OK) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    if (app.isClingBound()) {
                        progressTipsText.setText("正在连接ExampleBand...");
                        progressTipsText.setText("连接成功！正在同步数据...");
                        clingSyncManager.connect(app.getLoginUserId());
                        Toast.makeText(app, "Cling", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(app, "FitBand", Toast.LENGTH_SHORT).show();
                        startBluetoothSync();
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Disconnects the Cling device and, in band mode, resets and drops the band manager. It
     * unregisters the receivers under the same conditions used to register them, and drops the
     * Cling manager reference before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        ClingSdk.disconnectDevice(false);
        if (!hasStepSensor || !PEDOMETER_MODE.equals(mode)) {
            if (fitBandManager != null) {
                fitBandManager.reset();
                fitBandManager = null;
            }
        }
        if (hasStepSensor && stepReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stepReceiver);
        }
        if (bluetoothStateReceiver != null) {
            unregisterReceiver(bluetoothStateReceiver);
        }
        clingSyncManager = null;
        super.onDestroy();
    }

    /**
     * Wraps each step count in a Message with what 1 and calls handleMessage directly instead of
     * posting it. The update therefore runs at once on the thread that delivers local broadcasts,
     * which is the main thread.
     */
    class StepReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int step = intent.getExtras().getInt("step");
            Message message = new Message();
            message.obj = step;
            message.what = 1;
            messageHandler.handleMessage(message);
        }
    }

    /**
     * Pedometer display. Goal, height and weight come from app strings, and a blank value counts
     * as zero, which skips whatever depends on it. Example: step "5000" with goal "10000" gives
     * 50%; height 170 gives 170 / 300 * 5000 = 2833.33 m, shown as "2.83"; weight 60 gives 2833.33
     * * (2.21 * 60 * 0.708) / 1000 ≈ 265.996, shown as 266.
     */
    private void updateStepDisplay(String step) {
        goalText.setText(step);
        DecimalFormat df = new DecimalFormat("0.00");
        String strG = app.getStepGoal();
        String strH = app.getHeight();
        String strW = app.getWeight();
        int goal = 0;
        if (strG != null && !"".equals(strG)) {
            goal = Integer.parseInt(strG);
        }
        double height = 0, weight = 0;
        if (strH != null && !"".equals(strH)) {
            height = Double.parseDouble(strH);
        }
        if (strW != null && !"".equals(strW)) {
            weight = Double.parseDouble(strW);
        }

        if (goal != 0) {
            // Integer division truncates: 9999 of 10000 shows 99%. A count above the goal shows
            // over 100% in the text, for example 12000 of 10000 gives 120%, while the ring is
            // capped at 100.
            animatedPercent = Integer.parseInt(step) * 100 / goal;
            completenessText.setText("完成度：" + animatedPercent + "%");
            progressView.setPercent(animatedPercent > 100 ? 100 : animatedPercent);
        }

        double stepMeter = 0;
        if (height != 0) {
            // Estimated distance: step length taken as height / 300 metres
            stepMeter = height * 1 / 300 * Integer.parseInt(step);
            distanceText.setText(df.format(stepMeter / 1000));
        }
        // With a Cling band bound, the energy text is left at whatever refreshViews last wrote.
        if (!app.isClingBound()) {
            if (stepMeter != 0 && weight != 0) {
                energyText.setText("" + Math.round(stepMeter * (2.21 * weight * 0.708) / 1000));
            } else {
                energyText.setText("");
            }
        }
    }

    /**
     * The Handler is created while the activity is constructed on the main thread, so messages
     * sent from the animation thread are handled on the main looper. what 2 draws the
     * animatedPercent field rather than msg.obj, so a frame may show a value newer than the one it
     * carried.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateStepDisplay(msg.obj.toString());
                    break;
                case 2:
                    progressView.setPercent(animatedPercent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * When the applied sport record is dated today, it stores runSteps in the local step table if
     * it is above the stored count. A stored count of -1 means there is no row yet, so a new one
     * is inserted; otherwise the row is updated. Then the ring animation is reset and the views
     * are redrawn.
     */
    private void syncTodaySteps() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String nowTime = simpleDateFormat.format(new Date());
        if (nowTime.equals((getSportRecordDate()))) {
            DataBaseManager db = DataBaseManager.getInstance();
            int steps = db.getCurrentTodaySteps(app.getLoginUserId(), simpleDateFormat.format(new Date()));
            // Example: stored 3000 and runSteps 4500 updates the row to "4500"; runSteps 0, or a
            // stored count already at or above runSteps, leaves the table unchanged.
            if (getRunSteps3() != 0 && steps < getRunSteps3()) {
                StepTableItem tableItem = new StepTableItem();
                tableItem.setUserId(app.getLoginUserId());
                tableItem.setUpdateDate(simpleDateFormat.format(new Date()));
                String goalSteps = String.valueOf(getRunSteps3());
                tableItem.setStep(goalSteps);
                if (steps == -1)
                    db.InsertStepDataItem(tableItem);
                else
                    db.updateTodaySteps(tableItem);
            }
        }
        // Starting at -1 makes the thread in refreshViews send 0 as its first frame.
        animatedPercent = -1;
        refreshViews();
    }

    /**
     * Always writes runSteps into goalText. Only in band mode does it also write the stored
     * completeness, distance and calories and animate the ring; in pedometer mode
     * updateStepDisplay fills the rest.
     */
    private void refreshViews() {
        goalText.setText(String.valueOf(getRunSteps3()));
        if (!hasStepSensor || !PEDOMETER_MODE.equals(mode)) {
            completenessText.setText("完成度：" + progress + "%");
            // Converts metres to kilometres rounded to two decimals: runDistance 2346 gives 2.346
            // * 100 = 234.6, rounded to 235, shown as 2.35.
            distanceText.setText("" + Math.round(runDistance / 1000.0f * 100) / 100.0);
            energyText.setText(String.valueOf(getActiveCalories3()));
            // Animate the ring up to the current progress
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Sends one frame every 20 ms until the ring reaches progress: progress 60,
                    // starting from -1, gives 61 frames over about 1.2 s, and progress 0 gives a
                    // single frame of 0.
                    while (animatedPercent < progress) {
                        animatedPercent++;
                        Message m = messageHandler.obtainMessage();
                        m.what = 2;
                        m.obj = animatedPercent;
                        messageHandler.sendMessage(m);
                        try {
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Copies every sport value, then every sleep value, parsing each string as a number, so each
     * must be a non-null numeric string or parsing throws. syncTodaySteps comes last because it
     * reads the sport date and steps just stored.
     */
    private void applyEveryDayEntity(EveryDayEntity everyDayEntity) {
        setRunGoal(Integer.parseInt(everyDayEntity.getSport().getRunGoal()));
        setRunSteps(Integer.parseInt(everyDayEntity.getSport().getRunSteps()));
        setActiveCalories(Float.parseFloat(everyDayEntity.getSport().getActiveCalories()));
        setProgress2(Integer.parseInt(everyDayEntity.getSport().getProgress()));
        setRunDistance(Integer.parseInt(everyDayEntity.getSport().getRunDistance()));
        setSportType(everyDayEntity.getSport().getType());
        setSportRecordDate(everyDayEntity.getSport().getRecordDate());

        setSleepTime(Integer.parseInt(everyDayEntity.getSleep().getSleepTime()));
        setDeepSleep(Integer.parseInt(everyDayEntity.getSleep().getDeepSleep()));
        setLightSleep(Integer.parseInt(everyDayEntity.getSleep().getLightSleep()));
        setSleepGoal(Integer.parseInt(everyDayEntity.getSleep().getSleepGoal()));
        setSleepProgress(Integer.parseInt(everyDayEntity.getSleep().getProgress()));
        setDreamTime(Integer.parseInt(everyDayEntity.getSleep().getDreamTime()));
        setAsleepTime(Integer.parseInt(everyDayEntity.getSleep().getAsleepTime()));
        setAwakeTime(Integer.parseInt(everyDayEntity.getSleep().getAwakeTime()));
        setSleepType(everyDayEntity.getSleep().getType());
        setSleepRecordDate(everyDayEntity.getSleep().getRecordDate());
        syncTodaySteps();
    }

    /**
     * Sets the list view's height to the sum of its item heights.
     */
    public void adjustListViewHeight(ListView listView) {
        // Builds each row with a null convertView and measures it with measure(0, 0), which is an
        // unspecified spec, then adds the dividers between rows. Example: 3 rows of 80 px with a 2
        // px divider gives 240 + 2 * 2 = 244 px. Without an adapter the list is left unchanged.
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listViewItem = listAdapter.getView(i, null, listView);
            listViewItem.measure(0, 0);
            totalHeight += listViewItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Reacts to the Bluetooth adapter being switched off or on.
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing EXTRA_STATE falls back to -1 and lands in default, and the turning-on
                // and turning-off states are ignored too. Both handled branches check the mode and
                // BLE support only, without the step sensor.
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1)) {
                    // When Bluetooth turns off during band mode, the band manager is reset,
                    // syncing is cleared and the rings go back to idle, so the user can start a
                    // new sync after turning Bluetooth back on.
                    case BluetoothAdapter.STATE_OFF:
                        if (!PEDOMETER_MODE.equals(mode) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            if (fitBandManager != null) {
                                fitBandManager.reset();
                            }
                            syncing = false;
                            progressTipsText.setText("点击同步按钮，立即同步！");
                            pressNumText.setText("同步");
                            syncRingView.clearAnimation();
                            syncRingView.setVisibility(View.GONE);
                            syncRingNoColorView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (!PEDOMETER_MODE.equals(mode) && getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                            progressTipsText.setText("点击同步按钮，立即同步！");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Ends a BandSyncManager sync. On success it applies the entity, which stores today's steps
     * and redraws, sets sleepPoint to "1", restores the idle ring and shows the point dialog when
     * the sport point is not "0". On failure it only clears syncing, hides the action bar progress
     * and restores the ring.
     */
    private BandSyncManager.SyncCallback fitBandSyncCallback = new BandSyncManager.SyncCallback() {
        @Override
        public void onSuccess(EveryDayEntity everyDayEntity) {
            syncing = false;
            ToastUtils.show(SportActivity.this, "数据同步成功！");
            applyEveryDayEntity(everyDayEntity);
            progressTipsText.setText("数据同步成功！");
            setSleepPoint("1");
            pressNumText.setText("同步");
            syncRingView.clearAnimation();
            syncRingView.setVisibility(View.GONE);
            syncRingNoColorView.setVisibility(View.VISIBLE);
            if (!everyDayEntity.getSport().getPoint().equals("0"))
                LoadingDialogUtils.showPointDialog(everyDayEntity.getSport().getPoint(), SportActivity.this);
        }

        @Override
        public void onFailure(String errorMessage) {
            syncing = false;
            actionBar.setProgressBarVisibility(false);
            pressNumText.setText("同步");
            syncRingView.clearAnimation();
            syncRingView.setVisibility(View.GONE);
            syncRingNoColorView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Same ending as fitBandSyncCallback for Cling syncs, except that it changes neither syncing
     * nor sleepPoint.
     */
    private ClingSyncManager.SyncCallback clingSyncCallback = new ClingSyncManager.SyncCallback() {
        @Override
        public void onSuccess(EveryDayEntity everyDayEntity) {
            ToastUtils.show(SportActivity.this, "数据同步成功！");
            applyEveryDayEntity(everyDayEntity);
            progressTipsText.setText("数据同步成功！");
            pressNumText.setText("同步");
            syncRingView.clearAnimation();
            syncRingView.setVisibility(View.GONE);
            syncRingNoColorView.setVisibility(View.VISIBLE);
            if (!everyDayEntity.getSport().getPoint().equals("0"))
                LoadingDialogUtils.showPointDialog(everyDayEntity.getSport().getPoint(), SportActivity.this);
        }

        @Override
        public void onFailure(String errorMessage) {
            actionBar.setProgressBarVisibility(false);
            pressNumText.setText("同步");
            syncRingView.clearAnimation();
            syncRingView.setVisibility(View.GONE);
            syncRingNoColorView.setVisibility(View.VISIBLE);
        }
    };

    public String getSleepPoint() {
        return sleepPoint;
    }

    public void setSleepPoint(String point) {
        sleepPoint = point;
    }

    /**
     * Accessors with numeric suffixes return the values stored by applyEveryDayEntity, which stay
     * zero until an entity is applied.
     */
    public int getRunSteps3() {
        return runSteps;
    }

    public void setRunSteps(int runSteps) {
        this.runSteps = runSteps;
    }

    public int getRunGoal3() {
        return runGoal;
    }

    public void setRunGoal(int runGoal) {
        this.runGoal = runGoal;
    }

    public int getRunDistance3() {
        return runDistance;
    }

    public void setRunDistance(int runDistance) {
        this.runDistance = runDistance;
    }

    public int getProgress2() {
        return progress;
    }

    public void setProgress2(int progress) {
        this.progress = progress;
    }

    public String getSportType() {
        return sportType;
    }

    public void setSportType(String sportType) {
        this.sportType = sportType;
    }

    public String getSleepType() {
        return sleepType;
    }

    public void setSleepType(String sleepType) {
        this.sleepType = sleepType;
    }

    public String getSportRecordDate() {
        return sportRecordDate;
    }

    public void setSportRecordDate(String sportRecordDate) {
        this.sportRecordDate = sportRecordDate;
    }

    public float getActiveCalories3() {
        return activeCalories;
    }

    public void setActiveCalories(float activeCalories) {
        this.activeCalories = activeCalories;
    }

    /**
     * The sleep values are stored from each applied entity, but this activity reads them back only
     * through these accessors.
     */
    private int sleepGoal;

    public int getSleepGoal3() {
        return sleepGoal;
    }

    public void setSleepGoal(int sleepGoal) {
        this.sleepGoal = sleepGoal;
    }

    private int sleepTime;

    public int getSleepTime3() {
        return sleepTime;
    }

    public void setSleepTime(int sleepTime) {
        this.sleepTime = sleepTime;
    }

    private int deepSleep;

    public int getDeepSleep3() {
        return deepSleep;
    }

    public void setDeepSleep(int deepSleep) {
        this.deepSleep = deepSleep;
    }

    private int lightSleep;

    public int getLightSleep3() {
        return lightSleep;
    }

    public void setLightSleep(int lightSleep) {
        this.lightSleep = lightSleep;
    }

    public String getSleepRecordDate() {
        return sleepRecordDate;
    }

    public void setSleepRecordDate(String sleepRecordDate) {
        this.sleepRecordDate = sleepRecordDate;
    }

    private int dreamTime;

    public int getDreamTime3() {
        return dreamTime;
    }

    public void setDreamTime(int dreamTime) {
        this.dreamTime = dreamTime;
    }

    private int sleepProgress;

    public int getSleepProgress() {
        return sleepProgress;
    }

    public void setSleepProgress(int sleepProgress) {
        this.sleepProgress = sleepProgress;
    }

    private int asleepTime;

    public int getAsleepTime3() {
        return asleepTime;
    }

    public void setAsleepTime(int asleepTime) {
        this.asleepTime = asleepTime;
    }

    private int awakeTime;

    public int getAwakeTime3() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

}
