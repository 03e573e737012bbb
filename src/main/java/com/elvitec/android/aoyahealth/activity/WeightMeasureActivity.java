/*
 * Runs one body-fat scale measurement over Bluetooth LE and shows and uploads the result. A tap on
 * the action button checks location permission, the Bluetooth adapter, and the user's age and
 * height, then scans for a device with one of two accepted names and connects to the first one
 * found. The scanner and device-manager callbacks post numbered messages to the handler, and the
 * handler moves the page through its states: searching, found, connecting, connected, measuring
 * and finished. The finished record is shown, checked against the last stored weight, and posted
 * to the server, and the reply's status codes set an icon beside each index. Flags such as
 * deviceFound, canStartScan, connecting, firstMeasure and resultUploaded are shared by the tap
 * handler, the handler messages and the callbacks, and decide whether a new scan, a rescan or a
 * user-info resend happens.
 */
package com.elvitec.android.aoyahealth.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.WeightHistoryActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.entity.WeightStateEntity;
import com.elvitec.android.aoyahealth.utils.AppConstants;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 体脂称 蓝牙测量
 */
public class WeightMeasureActivity extends BaseActivity {

    /**
     * View references bound in initViews. Each *Num TextView holds one index's value and the
     * matching *Type ImageView holds its status icon, which is hidden when the status code is not
     * recognised.
     */
    private ImageButton introduceButton;
    private TextView actionButtonText;
    private ColorCircleRingProgressView progressRing;
    private ColorCircleRingProgressView ringNoColor;
    private TextView commentText;
    private TextView weightNum;
    private ImageView weightType;
    private TextView bmiNum;
    private ImageView bmiType;
    private TextView ageNum;
    private ImageView ageType;
    private TextView fatNum;
    private ImageView fatType;
    private TextView waterNum;
    private ImageView waterType;
    private TextView muscleNum;
    private ImageView muscleType;
    private TextView boneNum;
    private ImageView boneType;
    private TextView metabolicNum;
    private ImageView metabolicType;
    private TextView visceralNum;
    private ImageView visceralType;
    private TextView skinNum;
    private ImageView skinType;
    private LinearLayout weightWriteLayout;
    private LinearLayout historyWeightLayout;
    private LinearLayout dataLineWeightLayout;
    private RelativeLayout indexIntroLayout;
    private TextView indexStandardText;
    private ImageView indexImage;

    /**
     * 扫描蓝牙超时, 10s
     */
    private static final long SCAN_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * 开启蓝牙标识
     */
    private static final int REQUEST_ENABLE_BLUETOOTH = 100;
    /**
     * 设备找到
     */
    private static final int MSG_DEVICE_FOUND = 1;
    /**
     * 开始连接
     */
    private static final int MSG_CONNECT_START = 2;
    /**
     * 测量结束
     */
    private static final int MSG_MEASURE_FINISHED = 3;
    /**
     * 正在测量
     */
    private static final int MSG_MEASURING = 4;
    /**
     * 连接成功
     */
    private static final int MSG_CONNECTED = 5;
    /**
     * 体重值
     */
    private static final int MSG_WEIGHT_VALUE = 6;
    /**
     * 正在搜索蓝牙设备
     */
    private static final int MSG_SEARCHING = 7;
    /**
     * 没有找到蓝牙设备
     */
    private static final int MSG_CONNECT_FAILED = 8;
    /**
     * 断开连接
     */
    private static final int MSG_DISCONNECTED = 9;

    /**
     * 蓝牙适配器
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * 蓝牙连接过程中搜索到的设备列表
     */
    private List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * 是否找到设备
     */
    private boolean deviceFound = false;
    /**
     * 是否可以搜索设备
     */
    private boolean canStartScan = true;
    /**
     * 页面是否已销毁
     */
    private boolean destroyed = false;
    /**
     * 连接之后的标识
     */
    private boolean deviceConnected = false;
    /**
     * 是否是第一次测量
     */
    private boolean firstMeasure = true;
    /**
     * 连接成功，可以上秤测量
     */
    private boolean connectReady = false;

    /**
     * Arms the loading-ring animation. It is set when a device is found or when the user taps
     * while a device is already found. MSG_DEVICE_FOUND reads it and then clears it, and
     * MSG_MEASURING reads it without clearing it.
     */
    private boolean showSearchingHint = false;

    private boolean resumeEnabled = true;

    /**
     * 上次的体重
     */
    private String lastWeight = "";
    /**
     * 连接中
     */
    private boolean connecting = false;

    /**
     * 当前连接的蓝牙设备
     */
    private BluetoothDevice connectedDevice;
    /**
     * 搜索蓝牙扫描中
     */
    private boolean scanning;
    /**
     * 测量完成
     */
    private boolean measureFinished = false;
    /**
     * 结果是否上传完成
     */
    private boolean resultUploaded = false;
    /**
     * 蓝牙测量的 bean
     */
    private com.elvitec.android.aoyahealth.ryfit.model.HealthRecord measureData;
    /**
     * 体重变化百分比
     */
    private double weightChangePercent;

    /**
     * Record passed in through the "weight" extra. It fills the page in loadData and is forwarded
     * unchanged when the page switches to the other scale's measure screen in onActivityResult.
     */
    private EveryDayEntity.WeightBean historyWeightBean;
    /**
     * Profile values copied from the application object in getLayoutResId. height is parsed with
     * Float.parseFloat wherever it is used, so a null or non-numeric value throws at each of those
     * places. gender "0" selects the female texts and images, and any other value selects the male
     * ones.
     */
    private String birthday;
    private String height;
    private String gender;
    private String userId;
    /**
     * Status reply from the last successful upload. uploadWeight sets it and updateWeightStates
     * reads it.
     */
    private WeightStateEntity weightState;
    private KYunHealthApplication app;
    /**
     * Age in years, computed from birthday in initActionBar. It falls back to 0 when that
     * computation throws, and 0 then fails the 10 to 80 range check before any scan.
     */
    private int age;
    /**
     * 蓝牙第一次点击
     */
    private boolean firstClick = true;

    /**
     * 体脂秤：搜索设备
     */
    private com.elvitec.android.aoyahealth.ryfit.BluetoothScanner bleManager;
    /**
     * 体脂秤：连接与通信
     */
    private com.elvitec.android.aoyahealth.ryfit.RyfitDeviceManager bleController;

    /**
     * Besides returning the layout, caches the logged-in user's profile fields. initActionBar
     * computes age from birthday, so it depends on this method having run first.
     */
    @Override
    protected int getLayoutResId() {
        KYunHealthApplication application = KYunHealthApplication.getInstance();
        birthday = application.getBirthday();
        height = application.getHeight();
        gender = application.getGender();
        userId = application.getLoginUserId();

        return R.layout.activity_weight_measure;
    }

    @Override
    protected void initActionBar() {
        // Captured by the share action below and passed to the share helper as the view to share.
        LinearLayout shareLayout = findViewById(R.id.share);
        // 注册蓝牙广播
        registerBluetoothReceiver();
        ActionBar mActionBar = findViewById(R.id.actionbar);
        mActionBar.setTitle("体重体脂");
        mActionBar.setBackAction(new ActionBar.ActionBarAction() {

            @Override
            public void performAction(View v) {
                finish();
            }

            @Override
            public int getDrawable() {
                return -1;
            }
        });
        mActionBar.setViewPlusAction(new ActionBar.ActionBarAction() {

            @Override
            public void performAction(View v) {

                // The completion callback is empty, so nothing on this page changes after a share
                // finishes.
                ShareUtil.share(WeightMeasureActivity.this,
                        shareLayout,
                        "科学监测，健康减肥！",
                        "5",
                        new ShareUtil.ShareCallback() {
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
        mActionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {

            @Override
            public void performAction(View v) {

                // Request code 10001 is matched in onActivityResult. There the page may replace
                // itself with the other scale's measure screen, depending on which device type was
                // bound.
                openActivityForResult(BindFatDeviceActivity.class, 10001);
            }

            @Override
            public int getDrawable() {

                return R.drawable.btn_device_binding_set_selector;
            }
        });

        mActionBar.setViewPlusVisibility(true);

        try {
            // Any exception from parsing birthday leaves age at 0, so both measure paths then show
            // the age-range message instead of scanning.
            age = DateUtils.getAge(birthday);
        } catch (Exception e) {
            age = 0;
            e.printStackTrace();
        }
    }

    @Override
    protected void initViews() {
        // Binds the views and routes the clicks. The action button, the help button, the
        // explanation overlay and the nine explanation rows go to onClick, while the three
        // shortcut rows open their own screens through lambdas.
        introduceButton = findViewById(R.id.ky_physique_device_introduce_info);
        // 点击说明
        introduceButton.setOnClickListener(this);
        actionButtonText = findViewById(R.id.tv_completeness);
        // 开始连接，重新连接
        actionButtonText.setOnClickListener(this);
        progressRing = findViewById(R.id.rb_press_num);
        ringNoColor = findViewById(R.id.rb_press_num_no_color);
        commentText = findViewById(R.id.ky_physique_bluetooth_device_comment);
        weightNum = findViewById(R.id.weight_num);
        weightType = findViewById(R.id.weight_type);
        bmiNum = findViewById(R.id.bmi_num);
        bmiType = findViewById(R.id.bmi_type);
        ageNum = findViewById(R.id.age_num);
        ageType = findViewById(R.id.age_type);
        fatNum = findViewById(R.id.fat_num);
        fatType = findViewById(R.id.fat_type);
        waterNum = findViewById(R.id.water_num);
        waterType = findViewById(R.id.water_type);
        muscleNum = findViewById(R.id.muscle_num);
        muscleType = findViewById(R.id.muscle_type);
        boneNum = findViewById(R.id.bone_num);
        boneType = findViewById(R.id.bone_type);
        metabolicNum = findViewById(R.id.metabolic_num);
        metabolicType = findViewById(R.id.metabolic_type);
        visceralNum = findViewById(R.id.visceral_num);
        visceralType = findViewById(R.id.visceral_type);
        skinNum = findViewById(R.id.skin_num);
        skinType = findViewById(R.id.skin_type);
        weightWriteLayout = findViewById(R.id.weight_write_data);
        historyWeightLayout = findViewById(R.id.history_weight);

        // Opens the history list with no extras.
        historyWeightLayout.setOnClickListener(v -> {

            Intent intent = new Intent(WeightMeasureActivity.this, WeightHistoryActivity.class);
            startActivity(intent);
        });

        dataLineWeightLayout = findViewById(R.id.data_line_weight);
        dataLineWeightLayout.setOnClickListener(v -> {
            Intent intent = new Intent(WeightMeasureActivity.this, WeightDataCountActivity.class);
            startActivity(intent);
        });

        weightWriteLayout.setOnClickListener(v -> {
            Intent it = new Intent(WeightMeasureActivity.this, WeightWriteActivity.class);
            startActivity(it);
        });

        // Shared overlay for the explanation images. showExplainImage makes it visible, and
        // tapping it hides it again together with the standard-value text.
        indexIntroLayout = findViewById(R.id.ky_blood_lipid_each_index_introduce);
        indexStandardText = findViewById(R.id.ky_physique_each_index_standard);
        indexImage = findViewById(R.id.ky_physique_each_index);
        indexIntroLayout.setOnClickListener(this);

        LinearLayout bmiExplainImage = findViewById(R.id.ky_physique_bmi_explain_image);
        LinearLayout bodyAgeExplainImage = findViewById(R.id.ky_physique_body_age_explain_image);
        LinearLayout fatRateExplainImage = findViewById(R.id.ky_physique_fat_rate_explain_image);
        LinearLayout waterRateExplainImage = findViewById(R.id.ky_physique_water_rate_explain_image);
        LinearLayout muscleRateExplainImage = findViewById(R.id.ky_physique_muscle_rate_explain_image);
        LinearLayout skeletonWeightExplainImage = findViewById(R.id.ky_physique_skeleton_weight_explain_image);
        LinearLayout baseMetabolismExplainImage = findViewById(R.id.ky_physique_base_metabolism_explain_image);
        LinearLayout visceralFatExplainImage = findViewById(R.id.ky_physique_visceral_fat_explain_image);
        LinearLayout subcutaneousFatExplainImage = findViewById(R.id.ky_physique_subcutaneous_fat_explain_image);

        // Each explanation row has its own case in onClick, and that case chooses the image,
        // sometimes by gender, age or height.
        bmiExplainImage.setOnClickListener(this);
        bodyAgeExplainImage.setOnClickListener(this);
        fatRateExplainImage.setOnClickListener(this);
        waterRateExplainImage.setOnClickListener(this);
        muscleRateExplainImage.setOnClickListener(this);
        skeletonWeightExplainImage.setOnClickListener(this);
        baseMetabolismExplainImage.setOnClickListener(this);
        visceralFatExplainImage.setOnClickListener(this);
        subcutaneousFatExplainImage.setOnClickListener(this);
    }

    /**
     * 开启蓝牙并测量体重、体脂
     */
    private void startBluetoothMeasure() {

        // First-tap setup. The age must lie in 10 to 80 inclusive, and the height, rounded with
        // Math.round, must lie in 100 to 220 inclusive. For example, "99.6" rounds to 100 and
        // passes, and "220.5" rounds to 221 and fails. A null or non-numeric height throws, the
        // catch below logs it, and firstClick stays true, so the next tap runs this method again.
        try {
            if (age <= 80 && age >= 10) {
                if (Math.round(Float.parseFloat(height)) < 100) {
                    commentText.setText(getResources().getString(R.string.ky_str_physique_height_bottom));
                } else if (Math.round(Float.parseFloat(height)) > 220) {
                    commentText.setText(getResources().getString(R.string.ky_str_physique_height_top));
                } else {
                    // Devices without Bluetooth LE stop here. firstClick stays true and no scanner
                    // or controller is created.
                    if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                        ToastUtils.showToast(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        // On API 18 and above a different text goes into the comment view. The
                        // toast is shown in both cases.
                        if (Build.VERSION.SDK_INT >= 18) {
                            commentText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4);
                        } else {
                            commentText.setText(R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                        }
                    } else {
                        // Cleared before the objects are built. From now on onClick takes its
                        // second branch, which reuses bleManager and bleController and only
                        // reposts searchRunnable.
                        firstClick = false;
                        bleManager = new com.elvitec.android.aoyahealth.ryfit.BluetoothScanner(this);
                        bleController = new com.elvitec.android.aoyahealth.ryfit.RyfitDeviceManager(this);

                        // The listener is removed again in releaseBluetooth before the controller
                        // is disconnected and released.
                        bleController.addListener(connectCallback);

                        // Scans at once when posted. It is only posted here, and only when the
                        // adapter reports STATE_ON.
                        startSearchRunnable = new Runnable() {
                            @Override
                            public void run() {
                                scanDevices(true);
                            }
                        };
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

                        // If the adapter is not on yet, no scan starts here. The user has to tap
                        // again, and that tap takes onClick's non-first branch.
                        if (bluetoothAdapter != null && bluetoothAdapter.getState() ==
                                BluetoothAdapter.STATE_ON) {
                            handler.postDelayed(startSearchRunnable, 0L);
                        }
                    }
                }
            } else {
                commentText.setText(R.string.ky_str_physique_age_scope);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after every branch, including the failure paths, so each setup attempt starts with
        // an empty device list.
        foundDevices.clear();
    }

    @Override
    protected void initBluetoothAdapter() {

        // Null on hardware without Bluetooth. The permission callback in onClick checks for that
        // and shows a toast instead of measuring.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    protected void loadData() {
        // Needed before any upload or page switch, because those read and write the last weight
        // and the bound-device preference through this object.
        app = KYunHealthApplication.getInstance();

        // 从其他页面传入的体脂数据
        historyWeightBean = (EveryDayEntity.WeightBean) getIntent().getSerializableExtra("weight");

        if (historyWeightBean != null) {
            showHistoryWeight(historyWeightBean);
        }
    }

    /**
     * Fills the page from a stored record. Each status code maps the same way: "0" gives the
     * normal icon, "1" the pian icon, "2" the small icon and "3" the big icon. Any other value,
     * including null, hides the icon. The metabolic icon is the exception and reacts only to "0"
     * and "2".
     */
    private void showHistoryWeight(EveryDayEntity.WeightBean bean) {
        String weightType = bean.getType();
        String bmiType = bean.getBmiState();
        String fatType = bean.getBfState();
        String metabolicType = bean.getBmrState();
        String ageType = bean.getBodyAgeState();
        String boneType = bean.getBoneState();
        String visceralFatType = bean.getInfatState();
        String muscleType = bean.getMuscleState();
        String skinFatType = bean.getSfatState();
        String waterType = bean.getWaterState();

        // The values are shown exactly as the record's strings, with no formatting or rounding.
        weightNum.setText(bean.getWeight());
        waterNum.setText(bean.getWater());
        fatNum.setText(bean.getBf());
        bmiNum.setText(bean.getBmi());
        metabolicNum.setText(bean.getBmr());
        ageNum.setText(bean.getBodyAge());
        boneNum.setText(bean.getBone());
        visceralNum.setText(bean.getInfat());
        skinNum.setText(bean.getSfat());
        muscleNum.setText(bean.getMuscle());

        if ("0".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.weightType.setVisibility(View.GONE);
        }

        if ("0".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.fatType.setVisibility(View.GONE);
        }

        if ("0".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.bmiType.setVisibility(View.GONE);
        }

        // Only two metabolic codes show an icon here. "2" maps to the small icon, so a "1" or "3"
        // hides the icon.
        if ("0".equals(metabolicType)) {
            this.metabolicType.setVisibility(View.VISIBLE);
            this.metabolicType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(metabolicType)) {
            this.metabolicType.setVisibility(View.VISIBLE);
            this.metabolicType.setBackgroundResource(R.drawable.record_icon_small);
        } else {
            this.metabolicType.setVisibility(View.GONE);
        }

        if ("0".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.ageType.setVisibility(View.GONE);
        }

        if ("0".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.boneType.setVisibility(View.GONE);
        }

        if ("0".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.visceralType.setVisibility(View.GONE);
        }

        if ("0".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.muscleType.setVisibility(View.GONE);
        }

        if ("0".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.skinType.setVisibility(View.GONE);
        }

        if ("0".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.waterType.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches every registered click by view id. The action-button case does the measuring, the
     * explanation cases choose and show an image, and the overlay case hides it.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_completeness:

                // The subscriber receives a single Boolean, which is true only when both location
                // permissions are granted. On false nothing happens and no message is shown.
                new com.tbruyelle.rxpermissions2.RxPermissions(this).request("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")
                        .subscribe((Boolean granted) -> {
                            if (granted) {
                                // bluetoothAdapter is set in initBluetoothAdapter, so it is null
                                // only when the platform reports no adapter.
                                if (bluetoothAdapter == null) {
                                    ToastUtils.showToast(this, "本机没有找到蓝牙硬件或驱动！");
                                } else {
                                    // Only the first tap goes through startBluetoothMeasure, which
                                    // creates the library objects and callbacks. Later taps reuse
                                    // them and only repost searchRunnable. firstClick is cleared
                                    // only once startBluetoothMeasure creates the scanner, so if
                                    // Bluetooth was off, setup happens in onActivityResult or on a
                                    // later tap instead.
                                    if (firstClick) {
                                        // 打开本地蓝牙
                                        if (!bluetoothAdapter.isEnabled()) {
                                            // The system dialog's answer returns through
                                            // onActivityResult with REQUEST_ENABLE_BLUETOOTH. The
                                            // measurement starts from there.
                                            Intent enableBluetoothIntent = new Intent(
                                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BLUETOOTH);
                                        } else {
                                            startBluetoothMeasure();
                                        }
                                    } else {
                                        if (!bluetoothAdapter.isEnabled()) {
                                            Intent enableBluetoothIntent = new Intent(
                                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                            startActivityForResult(enableBluetoothIntent, REQUEST_ENABLE_BLUETOOTH);
                                        } else {
                                            try {
                                                // Same age and height limits as
                                                // startBluetoothMeasure. Here an out-of-range age is
                                                // reported by toast rather than in the comment text,
                                                // while out-of-range heights still go to the comment
                                                // text.
                                                if (age <= 80 && age >= 10) {
                                                    if (Math.round(Float.parseFloat(height)) < 100) {
                                                        commentText.setText(getResources().getString(R.string.ky_str_physique_height_bottom));
                                                    } else if (Math.round(Float.parseFloat(height)) > 220) {
                                                        commentText.setText(getResources().getString(R.string.ky_str_physique_height_top));
                                                    } else {
                                                        // 不支持蓝牙4.0，无法进行搜索
                                                        if (!getPackageManager()
                                                                .hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                                                            ToastUtils.showToast(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
                                                        } else {
                                                            // canStartScan stops repeated taps from stacking
                                                            // scans. It is set back to true on disconnect, on
                                                            // scan timeout and after a successful upload. While a device is
                                                            // already found, a tap only arms the ring animation
                                                            // for the next handler message.
                                                            if (!deviceFound) {
                                                                if (canStartScan) {
                                                                    canStartScan = false;
                                                                    // The 10 ms delay runs the scan from the handler's
                                                                    // queue, after the current click work ends.
                                                                    handler.postDelayed(searchRunnable, 10L);
                                                                }
                                                            } else {
                                                                showSearchingHint = true;
                                                                // No new scan starts here. A found device's
                                                                // connection is already in progress and this tap
                                                                // only arms the animation.
                                                                ToastUtils.showToast(this, "正在连接设备中，请准备");
                                                            }
                                                        }
                                                    }
                                                } else {
                                                    ToastUtils.showToast(this, R.string.ky_str_physique_age_scope);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                        });
                break;
            case R.id.ky_physique_bmi_explain_image:
                showExplainImage(R.drawable.ky_physique_bmi_introduce);
                break;
            case R.id.ky_physique_body_age_explain_image:
                showExplainImage(R.drawable.ky_physique_body_age_introduce);
                break;
            case R.id.ky_physique_fat_rate_explain_image:
                try {
                    // Age 30 itself takes the less-than-thirty images, because the test is
                    // strictly greater than 30. A null gender throws in equals, and the catch then
                    // shows no image.
                    if (age > 30) {
                        if (gender.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_female_greater_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_male_greater_than_thirty);
                        }
                    } else {
                        if (gender.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_female_less_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_fat_rate_introduce_male_less_than_thirty);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_blood_lipid_each_index_introduce:
                // Hides both the overlay and the standard-value text. The text is only filled and
                // made visible by the base-metabolism case.
                indexIntroLayout.setVisibility(View.GONE);
                indexStandardText.setVisibility(View.GONE);
                break;
            case R.id.ky_physique_water_rate_explain_image:
                try {
                    if (age > 30) {
                        if (gender.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_female_greater_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_male_greater_than_thirty);
                        }
                    } else {
                        if (gender.equals("0")) {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_female_less_than_thirty);
                        } else {
                            showExplainImage(R.drawable.ky_physique_water_rate_introduce_male_less_than_thirty);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_muscle_rate_explain_image:
                // Height is rounded before banding. With gender "0", below 150 is low, 150 to 160
                // is middle and above 160 is high. Otherwise the bands are below 160, 160 to 170,
                // and above 170. For example, "160.4" rounds to 160, which is middle for both
                // genders.
                int heightInt = Math.round(Float.parseFloat(height));
                if (gender.equals("0")) {
                    if (heightInt < 150) {
                        showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_female_low);
                    } else if (heightInt <= 160) {
                        showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_female_middle);
                    } else {
                        showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_female_high);
                    }
                } else {
                    if (heightInt < 160) {
                        showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_male_low);
                    } else if (heightInt <= 170) {
                        showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_male_middle);
                    } else {
                        showExplainImage(R.drawable.ky_physique_muscle_rate_introduce_male_high);
                    }
                }
                break;
            case R.id.ky_physique_skeleton_weight_explain_image:
                showExplainImage(R.drawable.ky_physique_skeleton_weight_introduce);
                break;
            case R.id.ky_physique_base_metabolism_explain_image:

                try {
                    // gender "1" uses the first table and any other value uses the second. Because
                    // age is an int, the age bands are below 12, 12–14, 15–17, 18–29, 30–49, 50–69
                    // and 70 or more, and every age falls in exactly one of them. For example, age
                    // 35 with gender "1" reads 1530 千卡/天.
                    if (gender.equals("1")) {
                        indexStandardText.setVisibility(View.VISIBLE);
                        String tempValue = "您的标准基础代谢率应为 ";
                        if (age < 12) {
                            tempValue += "1330";
                        } else if (11 < age && age < 15) {
                            tempValue += "1490";
                        } else if (14 < age && age < 18) {
                            tempValue += "1580";
                        } else if (17 < age && age < 30) {
                            tempValue += "1510";
                        } else if (29 < age && age < 50) {
                            tempValue += "1530";
                        } else if (49 < age && age < 70) {
                            tempValue += "1400";
                        } else if (69 < age) {
                            tempValue += "1280";
                        }
                        indexStandardText.setText(tempValue + " 千卡/天");
                    } else {
                        indexStandardText.setVisibility(View.VISIBLE);
                        String tempValue = "您的标准基础代谢率应为 ";
                        if (age < 12) {
                            tempValue += "1200";
                        } else if (11 < age && age < 15) {
                            tempValue += "1360";
                        } else if (14 < age && age < 18) {
                            tempValue += "1280";
                        } else if (17 < age && age < 30) {
                            tempValue += "1120";
                        } else if (29 < age && age < 50) {
                            tempValue += "1150";
                        } else if (49 < age && age < 70) {
                            tempValue += "1110";
                        } else if (69 < age) {
                            tempValue += "1010";
                        }
                        indexStandardText.setText(tempValue + " 千卡/天");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs even when the text above failed, so the image still appears, with or
                // without the standard value.
                showExplainImage(R.drawable.ky_physique_base_metabolism_introduce);
                break;
            case R.id.ky_physique_visceral_fat_explain_image:
                showExplainImage(R.drawable.ky_physique_visceral_fat_introduce);
                break;
            case R.id.ky_physique_subcutaneous_fat_explain_image:

                if (gender.equals("0")) {
                    showExplainImage(R.drawable.ky_physique_subcutaneous_fat_introduce_female);
                } else {
                    showExplainImage(R.drawable.ky_physique_subcutaneous_fat_introduce_male);
                }
                break;
            case R.id.ky_physique_device_introduce_info:

                // Opens the help article in the in-app web view, passing its address, titles and a
                // TAG of "0" through the bundle.
                Intent intent = new Intent(WeightMeasureActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.example/front/help/article/5");
                bundle.putString("title", "体脂仪使用说明");
                bundle.putString("useSelfTitle", "体脂仪使用说明");
                bundle.putString("TAG", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the page comes back to the front, including after returning from the
        // share, bind or system Bluetooth screens.
        ShareUtils.reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result to the share SDK first, so share flows started from the action bar
        // can complete.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // 选择开启蓝牙
        if (requestCode == REQUEST_ENABLE_BLUETOOTH && resultCode == RESULT_OK) {
            ToastUtils.showToast(this, "蓝牙开启");
            // Setup starts only if the adapter already reports STATE_ON when the result arrives.
            // If it is still turning on, nothing starts and the user must tap again.
            if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                startBluetoothMeasure();
            }
        }

        if (requestCode == 10001 && resultCode == RESULT_OK) {
            // 绑定的不是此体脂秤时切换到对应的测量页
            if (!TextUtils.equals("RyFit", app.getPreference(this, AppConstants.BIND_FAT_DEVICE_TYPE, ""))) {
                Intent it = new Intent(this, LSWeightMeasureActivity.class);
                it.putExtra("weight", historyWeightBean);
                startActivity(it);
                finish();
            }
        }
    }

    /**
     * The drawable is set as the background of the overlay image. Any standard-value text from a
     * previous tap stays as it was.
     */
    private void showExplainImage(int imageName) {
        indexIntroLayout.setVisibility(View.VISIBLE);
        indexImage.setBackgroundResource(imageName);
    }

    /**
     * Called on every live weight reading, right after weightNum was set. weightNum therefore ends
     * at "0.0" while the scale is settling, and the live value stays visible only on the action
     * button.
     */
    private void resetWeightViews() {
        weightNum.setText("0.0");
        bmiNum.setText("0.0");
        ageNum.setText("0");
        fatNum.setText("0.0");
        waterNum.setText("0.0");
        muscleNum.setText("0.0");
        boneNum.setText("0.0");
        metabolicNum.setText("0");
        visceralNum.setText("0.0");
        skinNum.setText("0.0");
    }

    /**
     * Maps the record's fields onto the views: field1 weight, field2 fat, field3 water, field4
     * muscle, field5 bone, field6 metabolism, field7 skin fat, field8 visceral fat and field9 body
     * age. BMI is computed here rather than taken from the record.
     */
    private void showMeasureResult(com.elvitec.android.aoyahealth.ryfit.model.HealthRecord measureData) {
        this.measureData = measureData;

        weightNum.setText(measureData.getField1());
        // BMI is the weight divided by the height in metres squared, rounded to one decimal. For
        // example, height "170" and weight "65.0" give 65 / 2.89 = 22.49…, which is shown as 22.5.
        // BMI is only displayed and is not part of the upload.
        double bodyHeight = Float.parseFloat(height) / 100.0;
        bmiNum.setText(roundTo(1, Float.parseFloat(measureData.getField1()) / Math.pow(bodyHeight, 2.0)) + "");

        // 年龄
        ageNum.setText(measureData.getField9());
        // 体脂
        fatNum.setText(measureData.getField2());
        waterNum.setText(measureData.getField3());
        // 肌肉
        muscleNum.setText(measureData.getField4());
        // 骨量
        boneNum.setText(measureData.getField5());
        // 基础代谢
        metabolicNum.setText(measureData.getField6());
        // 内脏
        visceralNum.setText(measureData.getField8());
        // 皮下脂肪
        skinNum.setText(measureData.getField7());

        // The stored weight from the last successful upload. uploadWeight replaces it after a
        // success, so a canceled or failed upload leaves the comparison base unchanged.
        lastWeight = app.getLastWeight();

        // For example, a last weight of 60 and a new weight of 67.2 give 7.2 / 60 × 100 = 12.0. An
        // empty or non-numeric last weight throws here, so the value from the previous measurement
        // is kept, and on a first measurement that is 0.
        try {
            // 本次与上次体重之差的绝对值占上次体重的百分比，保留一位小数
            weightChangePercent = roundTo(1,
                    (Math.abs(Double.parseDouble(lastWeight) - Double.parseDouble(measureData.getField1()))
                            / Double.parseDouble(lastWeight)) * 100);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // The test is strictly greater than 10, so a change of exactly 10.0 percent uploads
        // without asking.
        if (weightChangePercent > 10) {
            showAbnormalDialog();
        } else {
            uploadWeight();
        }
    }

    /**
     * Lets the user decide whether an outlying result is uploaded. Cancel only dismisses the
     * dialog, so the shown values are neither saved nor used as the next comparison base.
     */
    private void showAbnormalDialog() {
        final ConfirmDialog2 dialog = new ConfirmDialog2(this);
        dialog.setTitleText("结果值波动提醒");
        dialog.setMessageText("您本次体重测量结果和上次相差>" + weightChangePercent + "%！");
        dialog.setCancelText("取消上传");
        dialog.setConfirmText("确定上传");
        dialog.setCancelVisible(true);
        dialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {

            @Override
            public void onClick(ConfirmDialog2 confirmDialog) {
                dialog.dismiss();
            }
        });
        dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {

            @Override
            public void onClick(ConfirmDialog2 confirmDialog) {
                uploadWeight();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * 提交体重到服务器
     */
    private void uploadWeight() {
        // Without a network the result is only shown and a toast appears. Nothing retries later.
        if (NetworkUtils.isNetworkAvailable(this)) {
            commentText.setText("数据正在上传中...");
            // Only the integer part of visceral fat is sent. For example, "9.5" becomes "9", and
            // "12" with no dot stays "12".
            String[] fArray = measureData.getField8().split("\\.");
            HttpUtils.post("/weight/device")
                    .addParams("userId", userId)
                    .addParams("uploadType", "")
                    .addParams("weight", measureData.getField1())
                    .addParams("bf", measureData.getField2())
                    .addParams("water", measureData.getField3())
                    .addParams("muscle", measureData.getField4())
                    .addParams("bone", measureData.getField5())
                    .addParams("bmr", measureData.getField6())
                    .addParams("sfat", measureData.getField7())
                    .addParams("infat", fArray[0])
                    .addParams("bodyAge", measureData.getField9())
                    .build()
                    .execute(new StringCallback() {
                        // A failed request only shows a toast. The connection, the flags and the
                        // displayed values stay as they are.
                        @Override
                        public void onError(Call call, Exception e, int id) {

                            ToastUtils.showToast(WeightMeasureActivity.this, R.string.default_toast_net_request_failed);
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            // The body is parsed as a BaseEntity with a WeightStateEntity detail.
                            // Only code "200" counts as success, and any other code shows the
                            // entity's description as a toast.
                            BaseEntity entity = new Gson().fromJson(response, new TypeToken<BaseEntity<WeightStateEntity>>() {
                            }.getType());
                            if ("200".equals(entity.getCode())) {
                                weightState = (WeightStateEntity) entity.getDetail();

                                // Set before the disconnect below, so the onDisconnected that
                                // follows skips MSG_DISCONNECTED and the result text stays on
                                // screen. It is set back to false when the next scan starts.
                                resultUploaded = true;

                                if (bleManager != null)
                                    bleManager.stopScan();
                                if (bleController != null) {
                                    bleController.disconnect();

                                    // These resets let the next tap start a fresh scan, and let
                                    // the next measurement resend user info and post
                                    // MSG_MEASURING. They only run when a controller exists.
                                    deviceFound = false;
                                    firstMeasure = true;
                                    canStartScan = true;
                                }

                                app.setLastWeight(measureData.getField1());

                                if (weightState != null) {
                                    commentText.setText("测量结束，您的体重" + weightState.getDescription());
                                    // A point value of "0" means no dialog. Any other value,
                                    // including null, opens the points dialog.
                                    if (!"0".equals(weightState.getPoint())) {

                                        LoadingDialogUtils.showPointDialog(weightState.getPoint(), WeightMeasureActivity.this);
                                    }
                                }

                                app.setWeight(measureData.getField1());
                                updateWeightStates();
                            } else {

                                ToastUtils.showToast(WeightMeasureActivity.this, entity.getDescription());
                            }
                        }
                    });
        } else {
            ToastUtils.showToast(this, R.string.connect_failuer_toast);
        }
    }

    /**
     * Sets the status icons from the upload reply, using the same code-to-icon mapping as
     * showHistoryWeight. The one difference is the metabolic icon, which maps "1" to the small
     * icon here.
     */
    private void updateWeightStates() {
        String weightType = weightState.getType();
        String fatType = weightState.getBfState();
        String bmiType = weightState.getBmiState();
        String metabolicType = weightState.getBmrState();
        String ageType = weightState.getBodyAgeState();
        String boneType = weightState.getBoneState();
        String visceralFatType = weightState.getInfatState();
        String muscleType = weightState.getMuscleState();
        String skinFatType = weightState.getSfatState();
        String waterType = weightState.getWaterState();

        if ("0".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(weightType)) {
            this.weightType.setVisibility(View.VISIBLE);
            this.weightType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.weightType.setVisibility(View.GONE);
        }

        if ("0".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(fatType)) {
            this.fatType.setVisibility(View.VISIBLE);
            this.fatType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.fatType.setVisibility(View.GONE);
        }

        if ("0".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(bmiType)) {
            this.bmiType.setVisibility(View.VISIBLE);
            this.bmiType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.bmiType.setVisibility(View.GONE);
        }

        // Only "0" and "1" show a metabolic icon in this method. Any other code hides it.
        if ("0".equals(metabolicType)) {
            this.metabolicType.setVisibility(View.VISIBLE);
            this.metabolicType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(metabolicType)) {
            this.metabolicType.setVisibility(View.VISIBLE);
            this.metabolicType.setBackgroundResource(R.drawable.record_icon_small);
        } else {
            this.metabolicType.setVisibility(View.GONE);
        }

        if ("0".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(ageType)) {
            this.ageType.setVisibility(View.VISIBLE);
            this.ageType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.ageType.setVisibility(View.GONE);
        }

        if ("0".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(boneType)) {
            this.boneType.setVisibility(View.VISIBLE);
            this.boneType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.boneType.setVisibility(View.GONE);
        }

        if ("0".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(visceralFatType)) {
            this.visceralType.setVisibility(View.VISIBLE);
            this.visceralType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.visceralType.setVisibility(View.GONE);
        }

        if ("0".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(muscleType)) {
            this.muscleType.setVisibility(View.VISIBLE);
            this.muscleType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.muscleType.setVisibility(View.GONE);
        }

        if ("0".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(skinFatType)) {
            this.skinType.setVisibility(View.VISIBLE);
            this.skinType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.skinType.setVisibility(View.GONE);
        }

        if ("0".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("1".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_pian);
        } else if ("2".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_small);
        } else if ("3".equals(waterType)) {
            this.waterType.setVisibility(View.VISIBLE);
            this.waterType.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            this.waterType.setVisibility(View.GONE);
        }
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so half-up rounding applies to that
     * value and not to the decimal literal. For example, 2.25 is exact and rounds to 2.3, but 0.15
     * is stored just below 0.15 and rounds to 0.1.
     */
    public static double roundTo(int scale, double value) {
        return new BigDecimal(value).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * One shared instance starts a scan. It is posted by repeated taps and by the connection
     * watchdog in MSG_DEVICE_FOUND.
     */
    private Runnable searchRunnable = new Runnable() {

        @Override
        public void run() {
            // 开启扫描蓝牙
            scanDevices(true);
        }
    };

    /**
     * Built in startBluetoothMeasure and posted once there with no delay, only when the adapter is
     * on.
     */
    private Runnable startSearchRunnable;

    /**
     * Has no explicit Looper, so it binds to the looper of the thread that constructs the
     * activity. Every UI change requested by the Bluetooth callbacks goes through handleMessage on
     * that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 设备查找
                case MSG_DEVICE_FOUND:
                    // Stopping the scan sets scanning to false. That turns the pending 10-second
                    // scan timeout from scanDevices into a no-op, so the "no device" message does
                    // not appear once a device is found.
                    commentText.setText("体脂仪连接中...");
                    if (showSearchingHint) {
                        Animation loadingAnim = AnimationUtils.loadAnimation(WeightMeasureActivity.this,
                                R.anim.ky_loading_animation);
                        progressRing.setVisibility(View.VISIBLE);
                        ringNoColor.setVisibility(View.GONE);
                        progressRing.startAnimation(loadingAnim);
                    }
                    showSearchingHint = false;
                    if (bleManager != null) {
                        // 停止扫描蓝牙
                        scanDevices(false);
                    }

                    if (foundDevices.size() > 0) {

                        // The list is kept free of duplicates by onDeviceFound, and only its first
                        // device is ever connected, even if more than one was found.
                        connectedDevice = foundDevices.get(0);
                        bleController.connectDevice(connectedDevice);

                        // Watchdog: if no connection has started within 10 seconds, it stops
                        // scanning and rescans. connecting is set in the connect-start callback
                        // and cleared on disconnect, scan timeout or a new scan. The destroyed check stops a
                        // rescan after onDestroy.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!destroyed) {
                                    if (!connecting) {
                                        if (bleManager != null) {
                                            // 停止扫描蓝牙
                                            scanDevices(false);
                                        }
                                        if (bleController != null) {
                                            bleController.disconnect();

                                        }

                                        handler.postDelayed(searchRunnable, 10L);
                                    }
                                }
                            }
                        }, SCAN_TIMEOUT_MILLIS);
                    }
                    break;
                case MSG_CONNECT_START:
                    // User info is sent at once and then once more after 3 seconds, unless
                    // onA1State has set deviceConnected by then.
                    actionButtonText.setText("0.0kg");
                    sendUserInfo();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!deviceConnected) {
                                sendUserInfo();
                            }
                        }
                    }, 3000L);
                    break;
                case MSG_MEASURE_FINISHED:
                    // msg.obj is the HealthRecord from onHealthRecord. The ring is stopped before
                    // showMeasureResult, which may open the fluctuation dialog or start the
                    // upload.
                    progressRing.clearAnimation();
                    progressRing.setVisibility(View.GONE);
                    ringNoColor.setVisibility(View.VISIBLE);

                    measureFinished = true;
                    commentText.setText("测量结束，" + (gender.equals("0") ? "女士" : "先生")
                            + "可下秤查看数据");
                    showMeasureResult((com.elvitec.android.aoyahealth.ryfit.model.HealthRecord) msg.obj);
                    actionButtonText.setText("开始");
                    break;
                case MSG_MEASURING:
                    commentText.setText("正在测量中,请勿下秤");
                    // Only animates while showSearchingHint is still set. MSG_DEVICE_FOUND
                    // normally clears it, so a tap during connection is what re-arms it.
                    if (showSearchingHint) {
                        Animation loadingAnim = AnimationUtils.loadAnimation(WeightMeasureActivity.this,
                                R.anim.ky_loading_animation);
                        progressRing.setVisibility(View.VISIBLE);
                        ringNoColor.setVisibility(View.GONE);
                        progressRing.startAnimation(loadingAnim);
                    }
                    break;
                case MSG_CONNECTED:

                    commentText.setText("连接成功，请上秤测量");
                    // connectReady only becomes true here. onD2Status needs it before it sends the
                    // first user info and posts MSG_MEASURING.
                    connectReady = true;
                    break;
                case MSG_WEIGHT_VALUE:
                    // msg.obj is the boxed double from onD2Status, so its text uses Java's default
                    // double formatting, for example "65.3".
                    weightNum.setText(msg.obj + "");

                    actionButtonText.setText(msg.obj + "kg");
                    resetWeightViews();
                    break;
                case MSG_SEARCHING:
                    // Posted by scanDevices(true) with the search string resource as msg.obj. The
                    // ring keeps turning until a failure, a disconnect or a finished measurement
                    // stops it.
                    Animation loadingAnim = AnimationUtils.loadAnimation(WeightMeasureActivity.this,
                            R.anim.ky_loading_animation);
                    progressRing.setVisibility(View.VISIBLE);
                    ringNoColor.setVisibility(View.GONE);
                    progressRing.startAnimation(loadingAnim);

                    actionButtonText.setText("开始");
                    commentText.setText(msg.obj + "");
                    break;
                case MSG_CONNECT_FAILED:

                    // Posted by the scan timeout when no matching device appeared. canStartScan is
                    // restored so the next tap can scan again.
                    progressRing.clearAnimation();
                    progressRing.setVisibility(View.GONE);
                    ringNoColor.setVisibility(View.VISIBLE);

                    commentText.setText(msg.obj + "");
                    actionButtonText.setText("连接");
                    canStartScan = true;
                    break;
                case MSG_DISCONNECTED:

                    // Only posted when the result was not uploaded, because onDisconnected checks
                    // resultUploaded. firstMeasure, connectReady and deviceConnected are not reset
                    // here.
                    progressRing.clearAnimation();
                    progressRing.setVisibility(View.GONE);
                    ringNoColor.setVisibility(View.VISIBLE);

                    actionButtonText.setText("连接");
                    commentText.setText("蓝牙连接已断开");

                    scanDevices(false);
                    canStartScan = true;
                    deviceFound = false;
                    break;
                default:

                    break;
            }
        }
    };

    /**
     * Accepts a device only when its name, lower-cased and trimmed, equals one of the two accepted
     * names. Devices with no name are skipped. contains() relies on BluetoothDevice equality, so
     * repeated scan results for the same device post MSG_DEVICE_FOUND only once per scan.
     */
    com.elvitec.android.aoyahealth.ryfit.listener.ScanResultListener scanCallback = new com.elvitec.android.aoyahealth.ryfit.listener.ScanResultListener() {

        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord
        ) {

            if (device != null && device.getName() != null && (device.getName().toLowerCase().trim().equals("chronocloud") || device.getName().toLowerCase().trim().equals("ryfit"))) {
                if (!foundDevices.contains(device)) {
                    foundDevices.add(device);

                    deviceFound = true;
                    showSearchingHint = true;
                    Message msg = new Message();
                    msg.what = MSG_DEVICE_FOUND;
                    handler.sendMessage(msg);
                }
            }
        }
    };

    /**
     * Of the library callbacks, only onTimeSyncAck, onDisconnected, onA1State, onHealthRecord and
     * onD2Status change anything here. They set flags and post handler messages instead of
     * touching views.
     */
    com.elvitec.android.aoyahealth.ryfit.listener.RyfitEventListener connectCallback = new com.elvitec.android.aoyahealth.ryfit.listener.RyfitEventListener() {
        @Override
        public void onA0State(int code) {

        }

        @Override
        public void onTimeSyncAck(Context context, Intent intent) {

            // Marks that a connection has started. The 10-second watchdog posted in
            // MSG_DEVICE_FOUND then leaves the connection alone.
            connecting = true;
            // 正在连接
            Message msgConnecting = new Message();
            msgConnecting.what = MSG_CONNECT_START;
            handler.sendMessage(msgConnecting);
        }

        @Override
        public void onDisconnected(Context context, Intent intent) {

            // After a successful upload the page disconnects on purpose, and this check keeps that
            // disconnect from showing the disconnected state.
            if (!resultUploaded) {
                connecting = false;
                // 连接中断
                Message msg = new Message();
                msg.what = MSG_DISCONNECTED;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onActivityRecords(Context context, Intent intent, List<com.elvitec.android.aoyahealth.ryfit.model.ActivityRecord> deviceInfoList) {
        }

        @Override
        public void onA2State(int code) {
        }

        @Override
        public void onA3State(int code) {
        }

        @Override
        public void onA1Alert(int code) {
        }

        @Override
        public void onA1State(int code) {

            // Set for any code, so after the first onA1State the MSG_CONNECT_START retry and the
            // unconnected branch of onD2Status no longer resend user info.
            deviceConnected = true;
            if (code == BluetoothGatt.GATT_SUCCESS) {
                // 连接成功
                Message msgConnected = new Message();
                msgConnected.what = MSG_CONNECTED;
                handler.sendMessage(msgConnected);
            } else {
                // 正在连接
                Message msgConnecting = new Message();
                msgConnecting.what = MSG_CONNECT_START;
                handler.sendMessage(msgConnecting);
            }
        }

        @Override
        public void onC0State(int code) {
        }

        @Override
        public void onActivityRecord(com.elvitec.android.aoyahealth.ryfit.model.ActivityRecord deviceInfo) {
        }

        @Override
        public void onHealthRecords(List<com.elvitec.android.aoyahealth.ryfit.model.HealthRecord> historyDataList) {
        }

        @Override
        public void onHealthRecord(com.elvitec.android.aoyahealth.ryfit.model.HealthRecord measure) {

            // The record goes to the handler unchanged, and the handler shows, compares and
            // uploads it on the handler's thread.
            Message msg = new Message();
            msg.what = MSG_MEASURE_FINISHED;
            msg.obj = measure;
            handler.sendMessage(msg);
        }

        @Override
        public void onD2Status(int type, double weight) {

            // 正在测量
            if (type == 1 && weight > 20) {
                Message msgWeight = new Message();
                msgWeight.what = MSG_WEIGHT_VALUE;
                msgWeight.obj = weight;
                handler.sendMessage(msgWeight);

                if (deviceConnected) {
                    if (firstMeasure) {
                        if (connectReady) {
                            // Flips firstMeasure to false, so user info is resent and
                            // MSG_MEASURING posted once per measurement. A successful upload sets
                            // it back to true.
                            firstMeasure = !firstMeasure;
                            sendUserInfo();
                            Message msgMeasuring = new Message();
                            msgMeasuring.what = MSG_MEASURING;
                            handler.sendMessage(msgMeasuring);
                        }
                    }
                } else {
                    // Before onA1State has arrived, every qualifying reading resends user info.
                    sendUserInfo();
                }
            }
        }

        @Override
        public void onA1Data(String info) {
        }

        @Override
        public void onMacAddress(String info) {
        }

        @Override
        public void onC2Result(int code) {
        }

        @Override
        public void onE1Result(int code) {
        }

        @Override
        public void onE2Result(int code) {
        }

        @Override
        public void onE4Result(int code) {
        }

        @Override
        public void onE5Result(int code) {
        }

    };

    /**
     * 蓝牙监听广播
     */
    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only adapter state changes are handled, and EXTRA_STATE falls back to -1, which hits
            // the default branch.
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int newState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                int oldState = intent.getIntExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, -1);
                switch (newState) {
                    case BluetoothAdapter.STATE_OFF:
                        // When Bluetooth turns off on an LE-capable device, every pending handler
                        // task is dropped, including the scan timeout, the watchdog and the
                        // user-info retry, and deviceFound is cleared. canStartScan is left
                        // unchanged here.
                        if (getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)) {
                            deviceFound = false;
                            handler.removeCallbacksAndMessages(null);
                        }
                        break;
                    case BluetoothAdapter.STATE_ON:
                        if (getPackageManager().hasSystemFeature(
                                PackageManager.FEATURE_BLUETOOTH_LE)) {
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * 注册蓝牙监听广播
     */
    private void registerBluetoothReceiver() {
        // Listens only for ACTION_STATE_CHANGED, and the registration lasts until onDestroy.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(bluetoothStateReceiver, filter);
    }

    private void scanDevices(boolean enable) {
        // Starting a scan first resets the per-scan state: the upload flag, the connecting flag
        // and the found-device list. It then posts a 10-second timeout that reports failure only
        // if the scan is still running when it fires. Each call posts its own timeout, and earlier
        // ones stay queued.
        if (enable) {
            Message msg = handler.obtainMessage();
            msg.what = MSG_SEARCHING;
            msg.obj = getResources().getString(R.string.ky_weight_search_bluetooth);
            handler.sendMessage(msg);
            resultUploaded = false;
            connecting = false;
            foundDevices.clear();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (bleManager != null) {
                        if (scanning) {

                            bleManager.stopScan();
                            Message msg = handler.obtainMessage();
                            msg.what = MSG_CONNECT_FAILED;
                            msg.obj = "没有找到设备，请重新搜索！";
                            connecting = false;
                            handler.sendMessage(msg);
                        }
                    }
                }
            }, SCAN_TIMEOUT_MILLIS);

            // Set before startScan so the timeout above sees a running scan. It is cleared by any
            // later scanDevices(false).
            scanning = true;
            if (bleManager != null) {
                bleManager.startScan(scanCallback);
            }
        } else {

            scanning = false;
            if (bleManager != null) {
                bleManager.stopScan();
            }
        }
    }

    /**
     * Sends the profile to the scale. Height is rounded with Math.round, so "172.6" becomes "173",
     * age goes as a decimal string, and gender "0" becomes "00" while any other value becomes
     * "01". Any exception is logged and the send is skipped.
     */
    private void sendUserInfo() {
        try {

            bleController.sendA1Config("09", Math.round(Float.parseFloat(height)) + "", age + "", gender.equals("0") ? "00" : "01");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Set before releasing, so a watchdog runnable that is already running does not start a
        // rescan on this page.
        destroyed = true;
        releaseBluetooth();
        // 注销监听蓝牙广播
        unregisterReceiver(bluetoothStateReceiver);
        super.onDestroy();
    }

    private void releaseBluetooth() {

        // Pending scans, timeouts, the watchdog and retries are dropped first, so none of them can
        // run after the Bluetooth objects are released.
        handler.removeCallbacksAndMessages(null);

        // Stops any running scan. When the scanner was never created, this only clears the
        // scanning flag.
        scanDevices(false);
        if (null != bleController) {
            // The callback is handed back before disconnect() and release() run. The controller is
            // null when startBluetoothMeasure never passed its checks, so this block is skipped then.
            bleController.removeListener(connectCallback);
            bleController.disconnect();
            bleController.release();

        }
        // Puts the ring back to its idle state, in case a scan or measurement was still animating
        // when the page was closed.
        progressRing.setVisibility(View.GONE);
        ringNoColor.setVisibility(View.VISIBLE);
        progressRing.clearAnimation();
    }
}
