/*
 * Hosts the app's main screen, a five-tab bottom bar whose buttons switch among five fragments
 * kept in a fixed-index array; the visible index is saved and restored when the activity is
 * recreated. onCreate installs auth headers, binds the push registration id to the logged-in user,
 * builds the tabs, styles push notifications, and fires background requests for the bound device,
 * band brand, user profile and splash images, each writing its result into the shared application
 * object. onResume and onNewIntent turn an optional "position" extra into a tab click. The
 * discover fragment reports its overlay through the listener callback, which slides the bottom bar
 * away and makes Back collapse the overlay instead of running the press-twice-to-exit check.
 */
package com.elvitec.android.aoyahealth.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hicling.clingsdk.ClingSdk;
import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseFragmentActivity;
import com.elvitec.android.aoyahealth.cling.ClingSyncManager;
import com.elvitec.android.aoyahealth.db.AccountTableItem;
import com.elvitec.android.aoyahealth.db.DataBaseManager;
import com.elvitec.android.aoyahealth.db.SplashImageTableItem;
import com.elvitec.android.aoyahealth.entity.BandEntity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.PersonInfoEntity;
import com.elvitec.android.aoyahealth.fragment.EveryDayFragment;
import com.elvitec.android.aoyahealth.fragment.FindFragment;
import com.elvitec.android.aoyahealth.fragment.HealthPlanFragment;
import com.elvitec.android.aoyahealth.fragment.HomePageFragment;
import com.elvitec.android.aoyahealth.fragment.PersonCenterFragment;
import com.elvitec.android.aoyahealth.mimc.manager.MIMCClientManager;
import com.elvitec.android.aoyahealth.mimc.db.MIMCDBManager;
import com.elvitec.android.aoyahealth.service.StepService;
import com.elvitec.android.aoyahealth.utils.AppConstants;
import com.elvitec.android.aoyahealth.utils.AppUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.SdCardUtils2;
import com.elvitec.android.aoyahealth.utils.StartupDialogUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

/**
 * Implements the FindFragment listener so the discover tab can tell this activity when its overlay
 * opens or closes.
 */
public class MainActivity extends BaseFragmentActivity implements FindFragment.OnFragmentInteractionListener {
    /**
     * Set true at the start of onResume and false in onPause, so it is true only while the
     * activity is in the foreground.
     */
    public boolean resumed = false;
    private final static java.lang.String TAG = MainActivity.class.getSimpleName();
    /**
     * Bundle key under which onSaveInstanceState stores currentTab; initViews reads it back and
     * defaults to 0 when it is absent.
     */
    private static final String KEY_INDEX = "key_index";

    /**
     * Index order is 0 home, 1 plan, 2 record, 3 discover, 4 person, the same order as tabButtons,
     * so one index selects both a fragment and its button.
     */
    private Fragment[] fragments;
    /**
     * Index of the visible tab in fragments and tabButtons; stays 0 on a fresh start.
     */
    private int currentTab;
    private KYunHealthApplication application;
    private Button[] tabButtons;
    /**
     * Frame animation currently set as the record button background; kept so it can be stopped on
     * leaving tab 2 or restarted on reselecting it.
     */
    private AnimationDrawable recordAnimation;
    private View bottomBar;
    private View divider;
    private View recordButton;
    /**
     * Time in ms of the last Back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;

    /**
     * The same instance as fragments[3], kept as its own field so the overlay can be queried and
     * collapsed directly.
     */
    private FindFragment discoverFragment;
    /**
     * True while the discover overlay is open; onBackPressed then spends the press on collapsing
     * it.
     */
    private boolean overlayShowing = false;
    /**
     * Last value received by onUserVisibilityChanged; a repeated call with the same value is
     * ignored, so the margins and slide animation are not applied twice.
     */
    private boolean lastOverlayState = false;

    /**
     * Target index of the latest tab click; an unmatched view id leaves the previous target in
     * place.
     */
    private int pendingTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.debug("MainActivity", "onCreate");
        setContentView(R.layout.activity_main);
        this.application = KYunHealthApplication.getInstance();

        // Sets up the Cling sync manager with this activity before any band-related work starts.
        ClingSyncManager.getInstance().init(this);

        // Stores the login token and app info in ApiConstants before any of the HttpUtils requests
        // below are sent.
        ApiConstants.putAuthHeaders(KYunHealthApplication.getInstance().getToken(), AppUtils.getAppInfo(MainActivity.this));

        LogUtils.d("sendRegistrantion registrationID:" + JPushInterface.getRegistrationID(getApplicationContext()));
        //初始化推送注册
        bindPushRegistration(JPushInterface.getRegistrationID(getApplicationContext()));
        // Must run before anything that reads tabButtons or fragments, such as processExtraData in
        // onResume.
        initViews(savedInstanceState);
        //设置通知显示图标
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(getApplicationContext());
        builder.statusBarDrawable = R.drawable.jpush_notification_icon;
        // Flags are combined with bitwise OR: a notification is cancelled when tapped, and it uses
        // the default lights, sound and vibration.
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        builder.notificationDefaults = Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        // Registers the builder under id 0.
        JPushInterface.setPushNotificationBuilder(0,builder);
        //查询是否绑定设备
        fetchBoundDevice();
        // Hits the same /device/bound endpoint as fetchBoundDevice but adds type=4 and only saves
        // the brand and device id as preferences.
        fetchBandBrand();
        //初始化启动任务
        initStartupTasks();
        // Restarts push delivery if it was stopped, so notifications arrive while the user is
        // logged in.
        if (JPushInterface.isPushStopped(getApplicationContext())) {
            JPushInterface.resumePush(getApplicationContext());
        }
    }
    /**
     * Looks up the band bound to the logged-in user and stores its brand and device id; errors and
     * empty replies change nothing.
     */
    private void fetchBandBrand() {

        HttpUtils.get("/device/bound/" + application.getLoginUserId())
                .addParams("type", "4")
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(Object response, int id) {
                // The callback receives an Object; the body is cast to String and handled in the
                // helper.
                handleResponse((String) response,id);
            }

            void handleResponse(String response, int id){
                Log.e(TAG, "MainonResponse: "+response );
                if(!StringUtils.isEmpty(response)){
                    // The TypeToken keeps the generic BaseEntity<BandEntity> type, which a plain
                    // class literal would lose to erasure.
                    BaseEntity<BandEntity> result = new Gson().fromJson(response,
                            new TypeToken<BaseEntity<BandEntity>>() {
                            }.getType());
                    if ("success".equals(result.getDescription())) {
                        //是手环
                        BandEntity entity = result.getDetail();
                        // A null detail keeps whatever brand and device id were saved before.
                        if (entity != null) {
                            application.savePreference(MainActivity.this,AppConstants.BAND_BRAND,entity.brand);
                            application.savePreference(MainActivity.this,AppConstants.BAND_DEVICE_ID,entity.deviceId);
                        }
                    }
                }
            }
        });
    }
    /**
     * Decides whether the user's bound device is a Cling band and records that flag and the device
     * id on the application object, showing a toast when the request or the reply fails.
     */
    private void fetchBoundDevice() {

        HttpUtils.get("/device/bound/" + application.getLoginUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(MainActivity.this, R.string.ky_toast_net_failed_again);
            }

            @Override
            public void onResponse(Object response, int id) {
                handleResponse((String) response,id);
            }

            void handleResponse(String response, int id) {
                Log.e(TAG, "MainonResponse: "+response );
                if(!StringUtils.isEmpty(response)){
                    BaseEntity<BandEntity> result = new Gson().fromJson(response,
                            new TypeToken<BaseEntity<BandEntity>>() {
                            }.getType());
                    if ("success".equals(result.getDescription())) {
                        //是手环
                        BandEntity entity = result.getDetail();
                        // Only a brand exactly equal to "CLING" sets the flag; a null detail or
                        // any other brand sets it to false.
                        if(entity != null && "CLING".equals(entity.brand)){
                            application.setClingBand(true);
                            // A null device id keeps any device id set earlier.
                            if(entity.deviceId != null){
                                application.setClingDeviceId(entity.deviceId);
                            }

                        }
                        else{
                            application.setClingBand(false);
                        }
                    } else {
                        // Any description other than "success" is shown to the user as the toast
                        // text.
                        ToastUtils.show(MainActivity.this, result.getDescription());
                    }
                }
                else{
                    // An empty body is treated the same as a network failure.
                    ToastUtils.show(MainActivity.this, R.string.ky_toast_net_failed_again);
                }
            }
        });
    }

    /**
     * Wires the bottom bar and builds the five tab fragments, creating them fresh on a first start
     * or recovering them by tag after recreation, then starts or stops the step service.
     */
    protected void initViews(Bundle savedInstanceState) {

        this.bottomBar = findViewById(R.id.main_bottom);
        this.divider = findViewById(R.id.main_divider);
        this.recordButton = findViewById(R.id.btn_main_record);
        this.tabButtons = new Button[5];
        this.tabButtons[0] = (Button) findViewById(R.id.btn_main_home);
        this.tabButtons[1] = (Button) findViewById(R.id.btn_main_plan);
        // The record button is both tab 2 and the view slid away in onUserVisibilityChanged.
        this.tabButtons[2] = (Button) this.recordButton;
        this.tabButtons[3] = (Button) findViewById(R.id.btn_main_discover);
        this.tabButtons[4] = (Button) findViewById(R.id.btn_main_person);
        // On a fresh start only home and plan are added; the other three fragments are added the
        // first time their tab is clicked in onTabClicked.
        if (savedInstanceState == null) {
            this.tabButtons[0].setSelected(true);
            HomePageFragment homePageFragment = new HomePageFragment();
            HealthPlanFragment healthPlanFragment = new HealthPlanFragment();
            EveryDayFragment recordFragment = new EveryDayFragment();

            discoverFragment = new FindFragment();
            PersonCenterFragment personCenterFragment = new PersonCenterFragment();
            this.fragments = new Fragment[]{
                    homePageFragment,
                    healthPlanFragment,
                    recordFragment,
                    discoverFragment,
                    personCenterFragment
            };
            // commitAllowingStateLoss lets the commit go ahead even after state has been saved, at
            // the cost that the transaction may not be restored.
            this.getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, homePageFragment,
                            HomePageFragment.class.getSimpleName())
                    .add(R.id.fragment_container, healthPlanFragment,
                            HealthPlanFragment.class.getSimpleName())
                    .hide(healthPlanFragment).show(homePageFragment)
                    .commitAllowingStateLoss();
        } else {
            // Tags are the class simple names, the same tags used when adding here and in
            // onTabClicked, so each fragment the manager restored is found again.
            HomePageFragment homeFragment = (HomePageFragment) this.getSupportFragmentManager()
                    .findFragmentByTag(HomePageFragment.class.getSimpleName());
            HealthPlanFragment healthFragment = (HealthPlanFragment) this
                    .getSupportFragmentManager().findFragmentByTag(HealthPlanFragment.class.getSimpleName());
            EveryDayFragment recordFragment = (EveryDayFragment) this.getSupportFragmentManager()
                    .findFragmentByTag(EveryDayFragment.class.getSimpleName());
            this.discoverFragment = (FindFragment) this.getSupportFragmentManager().findFragmentByTag(FindFragment.class.getSimpleName());
            PersonCenterFragment personFragment = (PersonCenterFragment) this
                    .getSupportFragmentManager().findFragmentByTag(PersonCenterFragment.class.getSimpleName());
            // Any fragment not found is created new and unadded; onTabClicked adds it when its tab
            // is chosen.
            if (homeFragment == null) {
                homeFragment = new HomePageFragment();
            }
            if (healthFragment == null) {
                healthFragment = new HealthPlanFragment();
            }
            if (recordFragment == null) {
                recordFragment = new EveryDayFragment();
            }
            if (this.discoverFragment == null) {
                this.discoverFragment = new FindFragment();
            }
            if (personFragment == null) {
                personFragment = new PersonCenterFragment();
            }
            this.fragments = new Fragment[]{homeFragment, healthFragment,
                    recordFragment, this.discoverFragment, personFragment};
            // Falls back to tab 0 when the saved index is missing.
            this.currentTab = savedInstanceState.getInt(KEY_INDEX, 0);
            tabButtons[this.currentTab].setSelected(true);
            // Hides every other fragment so only the restored tab is visible.
            this.showCurrentFragment();
        }
        // Runs on both fresh and restored starts, so the service state follows the current device
        // type each time the activity is created.
        this.updateStepService();
    }

    /**
     * Builds one transaction that hides every fragment except currentTab and shows that one.
     */
    private void showCurrentFragment() {
        FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < this.fragments.length; i++) {
            if (i != this.currentTab)
                t.hide(this.fragments[i]);
        }
        t.show(this.fragments[this.currentTab]).commitAllowingStateLoss();
    }

    /**
     * StepService runs only when the device declares the step-counter feature, the sensor is
     * really present, and the selected device type is "PEDOMETER"; in every other case it is
     * stopped.
     */
    private void updateStepService() {
        // 检测是否有Sensor.TYPE_STEP_COUNTER计步器
        if (this.getPackageManager().hasSystemFeature(
                "android.hardware.sensor.stepcounter")) {
            SensorManager sMManager = (SensorManager) this
                    .getSystemService(Context.SENSOR_SERVICE);
            Sensor countSensor = sMManager
                    .getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
            // 只有设备存在计步器和用户开启且选择了计步器计步才开启计步器
            if (countSensor != null
                    && "PEDOMETER".equals(KYunHealthApplication.getInstance()
                    .getDeviceType())) {
                this.startService(new Intent(this, StepService.class));
            } else {
                this.stopService(new Intent(this, StepService.class));
            }
        } else {
            this.stopService(new Intent(this, StepService.class));
        }
    }

    /**
     * Loads the profile, refreshes splash images, asks for storage and phone-state permissions,
     * shows the loading info and checks the rating prompt.
     */
    protected void initStartupTasks() {
        this.loadPersonInfo();
        // 1000 * 60 * 10 is 600000 ms, ten minutes; for example a last update 5 minutes ago gives
        // 300000, which is not greater, so only the stored splash list is reapplied.
        if ((System.currentTimeMillis() - KYunHealthApplication.getInstance().getSplashUpdateTime()) > 1000 * 60 * 10) {
            this.loadSplashImages();
        } else {
            SdCardUtils2.updateSplash(this.getApplicationContext());
        }


        // RxPermissions emits true only when all three permissions are granted; the startup dialog
        // then shows only if the startup flag is "0" and the network is up.
        new com.tbruyelle.rxpermissions2.RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE)
                .subscribe(granted -> {
            if (granted) {
                if (("0").equals(KYunHealthApplication.getInstance().getStartupFlag())){
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        StartupDialogUtils.show(this);
                    }
                }
            }
        });
        LoadingDialogUtils.show(KYunHealthApplication.getInstance().getLoadingInfo(), this);
        // Sets the startup flag to "0", the value the permission callback above checks before
        // showing the startup dialog.
        KYunHealthApplication.getInstance().setStartupFlag("0");
        this.checkAppRating();
    }

    /**
     * Records the first launch time on the first call; on a later call more than seven days after
     * it, shows the rating dialog once and marks it prompted, so it never appears again.
     */
    private void checkAppRating() {
        if (!application.isRatingPrompted()) {
            if (!application.isFirstLaunchRecorded()) {
                application.setFirstLaunchTime(System.currentTimeMillis());
                application.setFirstLaunchRecorded(true);
            } else {
                // 1000*60*60*24*7 is computed in int as 604800000, within int range; a span above
                // about 24.8 days written this way would overflow int.
                if (System.currentTimeMillis() - application.getFirstLaunchTime() > 1000 * 60 * 60 * 24 * 7) {
                    final ConfirmDialog dlg = new ConfirmDialog(this);
                    dlg.setPositiveListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            try {
                                // The market: scheme opens this package's store page; with no app
                                // to handle it startActivity throws, which the catch turns into a
                                // toast.
                                Uri uri = Uri.parse("market://details?id="
                                        + getPackageName());
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW, uri);
                                // FLAG_ACTIVITY_NEW_TASK opens the store in its own task.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.show(MainActivity.this, "没有安装应用市场！");
                            }
                            dlg.dismiss();
                        }

                    });
                    // The neutral button leads to the feedback screen instead of the store.
                    dlg.setNeutralListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            startActivity(new Intent(MainActivity.this, FeedBackActivity.class));
                            dlg.dismiss();
                        }
                    });
                    dlg.setNegativeListener(new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(ConfirmDialog dialog) {
                            dlg.dismiss();
                        }
                    }).show();
                    // Set as soon as the dialog is shown, whichever button is pressed later, even
                    // if the dialog is simply dismissed.
                    application.setRatingPrompted(true);
                }
            }
        }
    }

    /**
     * Posts the push registration id together with the login user id; the outcome is only logged,
     * and nothing is sent when either value is empty.
     */
    private void bindPushRegistration(String registrationID) {
        if (!TextUtils.isEmpty(registrationID) && !TextUtils.isEmpty(KYunHealthApplication.getInstance().getLoginUserId())) {
            HttpUtils.post("/user/pushbind").addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                    .addParams("registrationId", registrationID).build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                    LogUtils.d("sendRegistrantion error!");
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((String) response, id);

                }

                void handleResponse(String response, int id){
                    // Gson returns null for an empty body, which falls into the failure log below.
                    BaseEntity result = new Gson().fromJson(response,
                            new TypeToken<BaseEntity>() {
                            }.getType());
                    if (result != null && "200".equals(result.getCode())) {
                        LogUtils.d("sendRegistrantion success！");
                    } else {
                        LogUtils.d("sendRegistrantion failed！");
                    }
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Set before the superclass call so it is already true while onResume runs.
        resumed = true;
        super.onResume();
        // The Cling SDK is resumed and paused in step with this activity's lifecycle.
        ClingSdk.onResume(getApplicationContext());
        LogUtils.debug("MainActivity", "onResume");

        NumberUtils.refresh(this);
        // Intent extras remain until the intent is replaced, so the same position is applied again
        // on every resume.
        processExtraData();
    }

    @Override
    protected void onPause() {
        ClingSdk.onPause(getApplicationContext());
        resumed = false;
        super.onPause();
        LogUtils.debug("MainActivity", "onPause");
    }

    @Override
    protected void onDestroy() {
        // One try block: if an earlier teardown step throws, the later ones are skipped, but
        // super.onDestroy still runs.
        try {
            ClingSdk.stop(getApplicationContext());
            MIMCClientManager.getInstance().reset();
            MIMCDBManager.getInstance().closeDB();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 获取闪屏信息
     */
    private void loadSplashImages() {
        // Requests the user's splash list; the update time is stored only on code "200", so any
        // other reply leads to a fresh fetch on the next startup.
        HttpUtils.get("/splash/"+KYunHealthApplication.getInstance().getLoginUserId()).build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onResponse(Object response, int id) {
                        handleResponse((String) response, id);
                    }

                    void handleResponse(String response, int id) {
                        LogUtils.d(response);
                        BaseEntity<List<SplashImageTableItem>> result =
                                new Gson().fromJson(response,
                                new TypeToken<BaseEntity<List<SplashImageTableItem>>>() {
                                }.getType());
                        if (result != null) {
                            if ("200".equals(result.getCode())) {
                                KYunHealthApplication.getInstance().setSplashUpdateTime(System.currentTimeMillis());
                                // With no SD card the update time has already been stored, so no
                                // refetch happens for ten minutes even though nothing was saved.
                                if (!SdCardUtils2.hasSdCard()) {
                                    ToastUtils.show(MainActivity.this, "SD卡不可用！");
                                } else {
                                    SdCardUtils2.saveSplashList(MainActivity.this.getApplicationContext(), result.getDetail());
                                    // The list is saved first, then applied from storage.
                                    SdCardUtils2.updateSplash(MainActivity.this.getApplicationContext());
                                    LogUtils.debug("hds", "获取闪屏信息完毕！");
                                }
                            }
                        } else {
                            LogUtils.debug("hds", "获取闪屏信息失败！");
                        }
                    }
                });
    }

    /**
     * Fetches the user's profile when the network is available, copies it onto the application
     * object and into the account table, and shows a dialog when the reply is empty or not code
     * "200".
     */
    private void loadPersonInfo() {
        final KYunHealthApplication application = KYunHealthApplication.getInstance();
        //个人基本信息
        if (NetworkUtils.isNetworkAvailable(this)) {
            HttpUtils.get("/user/" + application.getLoginUserId())
                    .build().execute(new StringCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    e.printStackTrace();
                }

                @Override
                public void onResponse(Object response, int id) {
                    handleResponse((String) response,id);
                }

                void handleResponse(String response, int id) {
                    BaseEntity<PersonInfoEntity> result = new Gson().fromJson(response,
                            new TypeToken<BaseEntity<PersonInfoEntity>>() {
                            }.getType());
                    // A null result, such as from an empty body, gets a generic failure dialog,
                    // since there is no description to show.
                    if (result == null) {
                        final ConfirmDialog2 dlg = new ConfirmDialog2(MainActivity.this);
                        dlg.setTitleText("温馨提示");
                        dlg.setMessageText("初始化个人信息失败！");
                        dlg.setConfirmText("知道了");
                        dlg.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
                            @Override
                            public void onClick(ConfirmDialog2 dialog) {
                                dlg.dismiss();
                            }
                        });
                        dlg.show();

                    }
                    else if ("200".equals(result.getCode())) {
                        // Code "200" copies each profile field onto the application object.
                        PersonInfoEntity result1 = result.getDetail();
                        application.setAvatar(result1.getAvatar());
                        application.setGenderAndBirthday(result1.getGender(), result1.getBirthday());
                        application.setHeight(result1.getHeight());
                        application.setWeight(result1.getWeight());
                        application.setIsVip(result1.getIsVip());
                        application.setSecurityId(result1.getSecurityID());
                        application.setNickName(result1.getNickName());
                        application.setEmail(result1.getEmail());
                        application.setIdentityCard(result1.getIdentityCard());
                        application.setRealName(result1.getRealName());
                        application.setMobile(result1.getMobile());
                        application.setGroupNumber(result1.getGroupNumber());
                        application.setPoint(result1.getPoint());
                        application.setCollect(result1.getCollect());

                        // Updates the stored account's nickname, avatar and VIP flag, keyed by the
                        // trimmed login user id.
                        AccountTableItem item = new AccountTableItem();
                        item.setUserId(application.getLoginUserId().trim());
                        item.setNickName(result1.getNickName());
                        item.setHeadImg(result1.getAvatar());
                        item.setIsVip(result1.getIsVip());
                        DataBaseManager.getInstance().UpdateAccountNickNameAndHead(item);
                    } else {
                        final ConfirmDialog2 dlg = new ConfirmDialog2(MainActivity.this);
                        dlg.setTitleText("温馨提示");
                        // Any code other than "200" shows the server's description in the dialog.
                        dlg.setMessageText(result.getDescription());
                        dlg.setConfirmText("知道了");
                        dlg.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
                            @Override
                            public void onClick(ConfirmDialog2 dialog) {
                                dlg.dismiss();
                            }
                        });
                        dlg.show();
                    }
                }
            });
        } else {
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * Switches to the tab whose button was clicked, adding its fragment on first use, then moves
     * the selected state and starts or stops the record animation.
     */
    public void onTabClicked(View view) {
        LogUtils.debug("onTabClicked", discoverFragment.isUcViewExpanded() + "");
        // While the discover overlay is expanded, tab clicks are ignored; the check applies only
        // once the discover fragment has been added.
        if(discoverFragment.isAdded() == true) {
            FindFragment ucFragment = (FindFragment) fragments[3];
            if (ucFragment.isUcViewExpanded() == true)
                return;
        }
        switch (view.getId()) {
            case R.id.btn_main_home:
                pendingTab = 0;
                break;
            case R.id.btn_main_plan:
                pendingTab = 1;
                break;
            case R.id.btn_main_discover:
                pendingTab = 3;
                break;
            case R.id.btn_main_person:
                pendingTab = 4;
                break;
            case R.id.btn_main_record:
                pendingTab = 2;
                break;
            default:
                break;
        }

        // Clicking the current tab sends no transaction, but the selection and record animation
        // below are still refreshed.
        if (this.currentTab != pendingTab) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            t.hide(this.fragments[this.currentTab]);
            // Lazily adds a fragment not yet attached, tagged with its class simple name so
            // initViews can find it after recreation.
            if (!this.fragments[pendingTab].isAdded()) {
                t.add(R.id.fragment_container,
                        this.fragments[pendingTab],
                        this.fragments[pendingTab].getClass().getSimpleName());
            }
            t.show(this.fragments[pendingTab]).commitAllowingStateLoss();
        }
        // Deselects before selecting, so when old and new are the same tab the button ends up
        // selected.
        this.tabButtons[this.currentTab].setSelected(false);
        this.tabButtons[pendingTab].setSelected(true);
        this.currentTab = pendingTab;
        // Reselecting the record tab stops any running animation, reassigns the animation-list
        // background and starts it from the first frame.
        if (pendingTab == 2) {
            if (this.recordAnimation != null && this.recordAnimation.isRunning()) {
                this.recordAnimation.stop();
            }
            this.tabButtons[2].setBackgroundResource(R.drawable.btn_main_record_animal_list);
            this.recordAnimation = (AnimationDrawable) this.tabButtons[2].getBackground();
            this.recordAnimation.start();
        } else if (this.recordAnimation != null && this.recordAnimation.isRunning()) {
            this.recordAnimation.stop();
            this.tabButtons[2].setBackgroundResource(R.drawable.bottom_btn_recording_normal);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the visible tab so initViews can restore it on recreation.
        outState.putInt(KEY_INDEX, this.currentTab);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.debug("MainActivity", "onNewIntent");
        // Replacing the intent makes processExtraData read the new extras; onResume follows
        // onNewIntent, so the same position is applied a second time, which does nothing new
        // because the tab already matches.
        setIntent(intent);
        processExtraData();

    }

    /**
     * Any extras trigger a click: a missing "position" falls back to 0, the home tab, and the
     * value must be 0 to 4 to index tabButtons.
     */
    private void processExtraData() {
        Bundle extraData = this.getIntent().getExtras();
        if (extraData != null) {
            int position = extraData.getInt("position", 0);
            LogUtils.debug("processExtraData", "position:" + position);
            // performClick goes through the button's click handling, the same as a user tap.
            tabButtons[position].performClick();
        }

    }
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当发现页顶部UC浮动窗口展开时,调用此方法来掩盖发现页的back行为(发现-收起浮动窗口)
     */
    @Override
    public void onUserVisibilityChanged(boolean userVisible) {
        // Proceeds only on a real change, so repeated reports of the same state do not shift the
        // bar twice.
        if (this.lastOverlayState != userVisible) {
            this.lastOverlayState = userVisible;
            this.overlayShowing = userVisible;
            ViewGroup.MarginLayoutParams mlp_bottom = (ViewGroup.MarginLayoutParams) this.bottomBar.getLayoutParams();
            ViewGroup.MarginLayoutParams mlp_divider = (ViewGroup.MarginLayoutParams) this.divider.getLayoutParams();
            if (userVisible) {
                // For a bar height of 150 px the top margin becomes -(int)150.5 = -150; with a 2
                // px divider the divider's margin becomes -152.
                mlp_bottom.topMargin = -(int) (this.bottomBar.getHeight() + 0.5);
                mlp_divider.topMargin = -(int) (this.bottomBar.getHeight() + this.divider.getHeight() + 0.5);


                // Slides the bar and the record button down by their own heights over 100 ms,
                // moving them below their normal place.
                this.bottomBar.animate().yBy(this.bottomBar.getHeight())
                        .setDuration(100);
                this.recordButton.animate()
                        .yBy(this.recordButton.getHeight())
                        .setDuration(100).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                    }
                });
            } else {

                // Restores the margins and slides both views back up by the same heights.
                mlp_bottom.topMargin = 0;
                mlp_divider.topMargin = 0;

                this.bottomBar.animate().yBy(-this.bottomBar.getHeight()).setDuration(100);
                this.recordButton.animate().yBy(-this.recordButton.getHeight()).setDuration(100);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With the overlay open, Back only collapses it; lastOverlayState changes only when the
        // fragment reports back through onUserVisibilityChanged.
        if (overlayShowing) {
            overlayShowing = false;
            discoverFragment.collapseUcView();
        } else {
            // A 2000 ms window: a press at 10000 shows the toast, a press at 11500 (1500 later)
            // exits, while a press at 12500 (2500 later) shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {

                ToastUtils.show(this.getApplicationContext(),
                        R.string.ky_str_back_again_exit);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                super.onBackPressed();
            }
        }
    }
}
