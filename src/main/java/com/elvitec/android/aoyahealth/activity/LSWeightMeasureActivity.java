/*
 * Runs a body-composition scale measurement screen. It shows an earlier record passed in the
 * intent, scans for Bluetooth scales and pairs with one whose name starts with "LS". From weight
 * and impedance it computes BMI, body fat, water, muscle, visceral fat, basal metabolism and body
 * age, then posts the result to the server. Control runs from the start button through
 * startBluetoothScan, scanListener, handleScanResult and pairListener to dataListener; A3 readings
 * reach calculateBodyComposition and then uploadWeightData, through a confirmation dialog when the
 * weight changed by more than 10 percent. updateStatusText sets canRestart, the tip text and the
 * start button label together, and canRestart decides whether a tap on start begins a new scan.
 * The profile values loaded in initData feed the formulas, the device profile and the upload.
 */
package com.elvitec.android.aoyahealth.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.elvitec.android.aoyahealth.activity.history.WeightHistoryActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.EveryDayEntity;
import com.elvitec.android.aoyahealth.entity.WeightStateEntity;
import com.elvitec.android.aoyahealth.utils.AppConstants;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.DateUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.ColorCircleRingProgressView;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.enums.SessionState;
import com.calrovia.ble.bean.enums.CommandType2;
import com.calrovia.ble.bean.enums.PairedConfirmState;
import com.calrovia.ble.bean.enums.Gender;
import com.calrovia.ble.bean.enums.WeightUnit;
import com.calrovia.ble.bean.enums.DeviceCategory;
import com.calrovia.ble.bean.enums.ConnectionStatus;
import com.calrovia.ble.bean.enums.RegisterState;
import com.calrovia.ble.bean.enums.DeviceType;
import com.calrovia.ble.bean.ProductUserInfo;
import com.calrovia.ble.BleManager;
import com.calrovia.ble.DeviceCallback;
import com.calrovia.ble.MeasureCallback;
import com.calrovia.ble.DeviceFoundCallback;
import com.umeng.socialize.UMShareAPI;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class LSWeightMeasureActivity extends BaseActivity {

    /**
     * Request code for the system Bluetooth-enable dialog; onActivityResult matches it to start
     * the scan again.
     */
    private static final int ENABLE_BLUETOOTH_REQUEST_CODE = 0x6f;
    /**
     * Set in onResume and cleared in onDestroy. It is the context for the change dialog, the
     * network check and the upload toasts, so those calls expect the screen to still be alive.
     */
    private static Activity activeInstance;
    /**
     * Percentage difference between lastWeight and the new weight, set in
     * calculateBodyComposition; a value above 10 routes the result through showChangeDialog
     * instead of uploading at once.
     */
    private double weightChangePercent;
    private String birthDate;
    /**
     * Whole years from the stored birthday, or 0 when DateUtils.getAge throws; used by the
     * formulas, the intro images, the BMR table and the device profile.
     */
    private int age;
    /**
     * Height as text; calculateBodyComposition multiplies it by 0.01 to get metres, and
     * startBluetoothScan checks its rounded value against 100 and 220.
     */
    private String height;
    /**
     * FEMALE only when the stored gender is exactly "0"; any other value, including null, gives
     * MALE.
     */
    private Gender sexType;
    private String userId;
    /**
     * Previous weight as text, the denominator of weightChangePercent and the weight written to
     * the scale profile; replaced by the new weight after a successful upload.
     */
    private String lastWeight;
    /**
     * Result of the last calculation, built in calculateBodyComposition and read field by field by
     * uploadWeightData and the upload response handler.
     */
    private EveryDayEntity.WeightBean measuredWeight;
    /**
     * Written by updateStatusText, and directly after a successful upload. While false, a tap on
     * start does not begin a new scan, which keeps a running scan or pairing from being restarted.
     */
    private boolean canRestart = true;
    /**
     * Latest scanned device whose name starts with "LS"; null until a scan finds one.
     * updateConnectState compares incoming MAC addresses with it, and the start button checks
     * whether it is still connected.
     */
    private LsDeviceInfo connectingDevice;
    /**
     * Scale types handed to fetchRecords, so the scan reports both fat scales and plain weight
     * scales.
     */
    private ArrayList<DeviceType> measureDevices;
    /**
     * Optional record from the "weight" extra. It is shown on start, shown again when a
     * calculation throws, and forwarded when the screen switches to WeightMeasureActivity.
     */
    private EveryDayEntity.WeightBean intentWeight;
    /**
     * Spinner animation, loaded in startBluetoothScan only when the session is FREE; the
     * already-connected branch of the start button reuses the loaded instance.
     */
    private Animation loadingAnimation;


    /**
     * Each metric has an icon view, set through setTypeIcon, and a number view, set from a stored
     * record or a fresh calculation.
     */
    @BindView(R.id.actionbar)
    ActionBar actionBar;
    @BindView(R.id.weight_type)
    ImageView iv_weightType;
    @BindView(R.id.weight_num)
    TextView tv_weightNum;
    @BindView(R.id.bone_type)
    ImageView iv_boneType;
    @BindView(R.id.bone_num)
    TextView tv_boneNum;
    @BindView(R.id.metabolic_type)
    ImageView iv_metabolicType;
    @BindView(R.id.metabolic_num)
    TextView tv_metabolicNum;
    @BindView(R.id.age_type)
    ImageView iv_ageType;
    @BindView(R.id.age_num)
    TextView tv_ageNum;
    @BindView(R.id.bmi_type)
    ImageView iv_bmiType;
    @BindView(R.id.bmi_num)
    TextView tv_bmiNum;
    @BindView(R.id.water_type)
    ImageView iv_waterType;
    @BindView(R.id.water_num)
    TextView tv_waterNum;
    @BindView(R.id.visceral_type)
    ImageView iv_visceralType;
    @BindView(R.id.visceral_num)
    TextView tv_visceralNum;
    @BindView(R.id.fat_type)
    ImageView iv_fatType;
    @BindView(R.id.fat_num)
    TextView tv_fatNum;
    @BindView(R.id.muscle_type)
    ImageView iv_muscleType;
    @BindView(R.id.muscle_num)
    TextView tv_muscleNum;
    @BindView(R.id.scf_type)
    ImageView iv_scfType;
    @BindView(R.id.scf_num)
    TextView tv_scfNum;
    /**
     * pgPressNum carries the spinning animation while scanning, pairing or waiting for a reading.
     * pgNumNoColor is the still ring shown instead; updateStatusText swaps them back when
     * canRestart becomes true.
     */
    @BindView(R.id.rb_press_num)
    ColorCircleRingProgressView pgPressNum;
    @BindView(R.id.rb_press_num_no_color)
    ColorCircleRingProgressView pgNumNoColor;
    @BindView(R.id.tv_lsWeight_intro)
    TextView tv_Intro;
    @BindView(R.id.iv_lsWeight_intro)
    ImageView iv_Intro;
    @BindView(R.id.ll_LSWeight_index_introduce)
    RelativeLayout ll_Introduce;
    @BindView(R.id.ky_screen_shot_layout)
    LinearLayout kll_screenShot;
    @BindView(R.id.tv_completeness)
    TextView tv_start;
    @BindView(R.id.ky_physique_bluetooth_device_comment)
    TextView tv_tips;
    @BindView(R.id.share)
    LinearLayout ll_share;
    /**
     * Application object, set in initActionBar; the upload handler writes the new weight back
     * through it.
     */
    private KYunHealthApplication appInstance;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_lsweight_measure;
    }

    @Override
    protected void onResume() {
        super.onResume();
        activeInstance = this;
        ShareUtils.reset();
    }

    @Override
    protected void initActionBar() {
        // Views are bound here, so the @BindView fields stay null until this method has run.
        ButterKnife.bind(this);
        appInstance = KYunHealthApplication.getInstance();
        actionBar.setTitle("体重体脂");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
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
                // Shares the ll_share layout with a fixed caption; the completion callback does
                // nothing.
                ShareUtil.share(LSWeightMeasureActivity.this, ll_share, "科学监测，健康减肥！", "5", new ShareUtil.ShareCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        actionBar.setViewPlusTwoAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.btn_device_binding_set_selector;
            }

            @Override
            public void performAction(View view) {
                // Opens the device binding screen with request code 10000, whose result may
                // replace this screen with WeightMeasureActivity.
                openActivityForResult(BindFatDeviceActivity.class, 10000);
            }
        });
        actionBar.setViewPlusVisibility(true);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initData() {
        // Loads the user profile values every later step relies on and initialises BleManager with
        // this activity.
        KYunHealthApplication application = KYunHealthApplication.getInstance();
        BleManager.getInstance().init(this);
        birthDate = application.getBirthday();  //生日
        height = application.getHeight(); //身高
        // For example, a gender of "1" or an empty string both give Gender.MALE.
        sexType = TextUtils.equals(application.getGender(), "0") ? Gender.FEMALE : Gender.MALE;
        userId = application.getLoginUserId();
        lastWeight = application.getWeight();

        // Both scale types are scanned, in this order.
        measureDevices = new ArrayList<>();
        measureDevices.add(DeviceType.FAT_SCALE);
        measureDevices.add(DeviceType.WEIGHT_SCALE);

        // A birthday that cannot be parsed leaves age at 0, which fails the 10 to 80 check in
        // startBluetoothScan and shows the age range tip.
        try {
            age = DateUtils.getAge(birthDate);
        } catch (Exception e) {
            age = 0;
            e.printStackTrace();
        }
    }

    @Override
    protected void readIntentWeight() {
        // getSerializableExtra returns null when no record was passed, and then the views keep
        // their layout defaults.
        intentWeight = (EveryDayEntity.WeightBean) getIntent().getSerializableExtra("weight");
        if (intentWeight != null) {
            showLastWeight();
        }
    }

    /**
     * Copies a stored record into the number views. Bone and subcutaneous fat show "---" when
     * empty. The state codes then go through setTypeIcon, and the BMR state uses its own two-value
     * mapping.
     */
    private void showLastWeight() {
        String isEhealth = intentWeight.getBmrState();

        tv_weightNum.setText(intentWeight.getWeight());
        tv_waterNum.setText(intentWeight.getWater());
        tv_fatNum.setText(intentWeight.getBf());
        tv_bmiNum.setText(intentWeight.getBmi());
        tv_metabolicNum.setText(intentWeight.getBmr());
        tv_ageNum.setText(intentWeight.getBodyAge());
        tv_boneNum.setText(TextUtils.isEmpty(intentWeight.getBone()) ? "---" : intentWeight.getBone());
        tv_muscleNum.setText(intentWeight.getMuscle());
        tv_scfNum.setText(TextUtils.isEmpty(intentWeight.getSfat()) ? "---" : intentWeight.getSfat());
        tv_visceralNum.setText(intentWeight.getInfat());

        setTypeIcon(intentWeight.getType(), iv_weightType);
        setTypeIcon(intentWeight.getBfState(), iv_fatType);
        setTypeIcon(intentWeight.getBmiState(), iv_bmiType);
        setTypeIcon(intentWeight.getBodyAgeState(), iv_ageType);
        setTypeIcon(intentWeight.getBoneState(), iv_boneType);
        setTypeIcon(intentWeight.getMuscleState(), iv_muscleType);
        setTypeIcon(intentWeight.getWaterState(), iv_waterType);
        setTypeIcon(intentWeight.getInfatState(), iv_visceralType);
        setTypeIcon(intentWeight.getSfatState(), iv_scfType);

        // ehealth为0代表正常,为2代表偏低
        if ("0".equals(isEhealth)) {
            iv_metabolicType.setVisibility(View.VISIBLE);
            iv_metabolicType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(isEhealth)) {
            iv_metabolicType.setVisibility(View.VISIBLE);
            iv_metabolicType.setBackgroundResource(R.drawable.record_icon_small);
        } else {
            iv_metabolicType.setVisibility(View.GONE);
        }
    }


    /**
     * Maps a state code to an icon: "0" normal, "1" the pian icon, "2" small, "3" big. Any other
     * value, null included, hides the icon, since TextUtils.equals accepts null.
     */
    private void setTypeIcon(String type, ImageView imageView) {
        imageView.setVisibility(View.VISIBLE);
        if (TextUtils.equals("0", type)) {
            imageView.setBackgroundResource(R.drawable.record_icon_normal);
        } else if (TextUtils.equals("1", type)) {
            imageView.setBackgroundResource(R.drawable.record_icon_pian);
        } else if (TextUtils.equals("2", type)) {
            imageView.setBackgroundResource(R.drawable.record_icon_small);
        } else if (TextUtils.equals("3", type)) {
            imageView.setBackgroundResource(R.drawable.record_icon_big);
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @OnClick({R.id.weight_write_data, R.id.history_weight, R.id.data_line_weight, R.id.tv_completeness,
            R.id.ky_physique_weight_explain_image, R.id.ky_physique_bmi_explain_image, R.id.ky_physique_body_age_explain_image,
            R.id.ky_physique_fat_rate_explain_image, R.id.ky_physique_water_rate_explain_image, R.id.ky_physique_muscle_rate_explain_image,
            R.id.ky_physique_skeleton_weight_explain_image, R.id.ky_physique_base_metabolism_explain_image,
            R.id.ky_physique_visceral_explain_image, R.id.ky_physique_scf_explain_image, R.id.ky_physique_device_introduce_info,
            R.id.ll_LSWeight_index_introduce})
    public void onViewClicked(View view) {
        // One handler for every @OnClick id: navigation to entry, history and statistics screens,
        // the start button, the help page, and the metric explanation overlays.
        switch (view.getId()) {
            case R.id.weight_write_data: //手动录入
                Intent intent = new Intent(this, WeightWriteActivity.class);
                startActivity(intent);
                break;
            case R.id.history_weight: //历史数据
                Intent intent1 = new Intent(this, WeightHistoryActivity.class);
                startActivity(intent1);
                break;
            case R.id.data_line_weight: //数据统计
                Intent intent2 = new Intent(this, WeightDataCountActivity.class);
                startActivity(intent2);
                break;
            case R.id.tv_completeness: // 开始测量

                // Location permissions are requested before scanning; RxPermissions emits true
                // only when every requested permission is granted.
                new RxPermissions(this)
                        .request("android.permission.ACCESS_FINE_LOCATION"
                                , "android.permission.ACCESS_COARSE_LOCATION")
                        .subscribe(requestResult -> {
                            if (requestResult) {
                                // If the remembered device still reports CONNECTED_SUCCESS, no new
                                // scan is started. The button returns to the waiting state and
                                // dataListener is registered again for the next reading.
                                if (connectingDevice != null && BleManager.getInstance().getProfile(connectingDevice.getBroadcastID()) == ConnectionStatus.CONNECTED_SUCCESS) {
                                    updateStatusText("设备已连接,请上称", false);
                                    pgPressNum.setVisibility(View.VISIBLE);
                                    pgNumNoColor.setVisibility(View.GONE);
                                    pgPressNum.startAnimation(loadingAnimation);
                                    BleManager.getInstance().register(dataListener);
                                } else {
                                    // With canRestart false a scan or pairing is already running,
                                    // so the tap is ignored.
                                    if (canRestart) {
                                        startBluetoothScan();
                                    }
                                }
                            } else {
                                // Refused permissions only produce a toast; no scan starts.
                                ToastUtils.show(this, getString(R.string.str_open_bluetooth_permission));
                            }
                        });
                break;
            //启动体脂仪使用说明
            case R.id.ky_physique_device_introduce_info:
                // Reuses the intent variable declared in the first case, which Java allows because
                // all cases share the switch block's scope.
                intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.vendor.example/front/help/article/5");
                bundle.putString("title", "体脂仪使用说明");
                bundle.putString("useSelfTitle", "体脂仪使用说明");
                bundle.putString("TAG", "0");
                intent.putExtras(bundle);
                startActivity(intent);
                break;

            case R.id.ky_physique_weight_explain_image:
                showIntroImage(R.drawable.ky_physique_skeleton_weight_introduce, "");
                break;
            case R.id.ky_physique_bmi_explain_image:
                showIntroImage(R.drawable.ky_physique_bmi_introduce, "");
                break;
            case R.id.ky_physique_body_age_explain_image:
                showIntroImage(R.drawable.ky_physique_body_age_introduce, "");
                break;
            case R.id.ky_physique_fat_rate_explain_image:
                try {
                    // Age exactly 30 falls into the thirty-and-under image; for example, age 31
                    // and FEMALE selects the female greater-than-thirty picture.
                    if (age > 30) {
                        if (sexType == Gender.FEMALE) {
                            showIntroImage(R.drawable.ky_physique_fat_rate_introduce_female_greater_than_thirty_t2, "");
                        } else {
                            showIntroImage(R.drawable.ky_physique_fat_rate_introduce_male_greater_than_thirty_t2, "");
                        }
                    } else {
                        if (sexType == Gender.FEMALE) {
                            showIntroImage(R.drawable.ky_physique_fat_rate_introduce_female_less_than_thirty_t2, "");
                        } else {
                            showIntroImage(R.drawable.ky_physique_fat_rate_introduce_male_less_than_thirty_t2, "");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_water_rate_explain_image:
                try {
                    if (sexType == Gender.FEMALE) {
                        showIntroImage(R.drawable.ky_physique_water_rate_introduce_female, "");
                    } else {
                        showIntroImage(R.drawable.ky_physique_water_rate_introduce_male, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.ky_physique_muscle_rate_explain_image:
                //含肌比重
                if (sexType == Gender.FEMALE) {
                    showIntroImage(R.drawable.ky_physique_muscle_rate_introduce_female, "");
                } else {
                    showIntroImage(R.drawable.ky_physique_muscle_rate_introduce_male, "");
                }
                break;
            case R.id.ky_physique_skeleton_weight_explain_image:
                //骨骼重量
                showIntroImage(R.drawable.ky_physique_skeleton_weight_introduce, "");
                break;
            case R.id.ky_physique_base_metabolism_explain_image:
                //基础代谢率
                String metabolismTips = "您的标准基础代谢率应为 ";
                // Every integer age matches one row. For example, MALE at 25 satisfies 17 < 25 <
                // 30 and gets "1510". MALE at 11 gets "1330" and at 12 gets "1490". Age 0, the
                // fallback, gets the under-12 value.
                try {
                    if (sexType == Gender.MALE) {
                        if (age < 12) {
                            metabolismTips = metabolismTips + "1330";
                        } else if (11 < age && age < 15) {
                            metabolismTips = metabolismTips + "1490";
                        } else if (14 < age && age < 18) {
                            metabolismTips = metabolismTips + "1580";
                        } else if (17 < age && age < 30) {
                            metabolismTips = metabolismTips + "1510";
                        } else if (29 < age && age < 50) {
                            metabolismTips = metabolismTips + "1530";
                        } else if (49 < age && age < 70) {
                            metabolismTips = metabolismTips + "1400";
                        } else if (69 < age) {
                            metabolismTips = metabolismTips + "1280";
                        }
                    } else {
                        if (age < 12) {
                            metabolismTips = metabolismTips + "1200";
                        } else if (11 < age && age < 15) {
                            metabolismTips = metabolismTips + "1360";
                        } else if (14 < age && age < 18) {
                            metabolismTips = metabolismTips + "1280";
                        } else if (17 < age && age < 30) {
                            metabolismTips = metabolismTips + "1120";
                        } else if (29 < age && age < 50) {
                            metabolismTips = metabolismTips + "1150";
                        } else if (49 < age && age < 70) {
                            metabolismTips = metabolismTips + "1110";
                        } else if (69 < age) {
                            metabolismTips = metabolismTips + "1010";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The figure is appended as kilocalories per day and shown under the image,
                // because the tip is not empty.
                showIntroImage(R.drawable.ky_physique_base_metabolism_introduce, metabolismTips + " 千卡/天");
                break;
            case R.id.ky_physique_visceral_explain_image:
                //内脏脂肪
                showIntroImage(R.drawable.ky_physique_visceral_fat_introduce, "");
                break;
            case R.id.ky_physique_scf_explain_image:
                //皮下脂肪
                if (sexType == Gender.FEMALE) {
                    showIntroImage(R.drawable.ky_physique_subcutaneous_fat_introduce_female, "");
                } else {
                    showIntroImage(R.drawable.ky_physique_subcutaneous_fat_introduce_male, "");
                }
                break;
            case R.id.ll_LSWeight_index_introduce:
                // A tap on the overlay closes it and also hides the tip text, which showIntroImage
                // never hides itself.
                tv_Intro.setVisibility(View.GONE);
                ll_Introduce.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    private void startBluetoothScan() {
        // These range checks only change the tip text, and the method goes on to the Bluetooth
        // checks whatever they find. Height is rounded first, so "99.6" becomes 100 and gives no
        // tip. When the scan does start, updateStatusText replaces this tip.
        if (age <= 80 && age >= 10) {
            if (Math.round(Float.parseFloat(height)) < 100) {
                tv_tips.setText(getResources().getString(R.string.ky_str_physique_height_bottom));
            } else if (Math.round(Float.parseFloat(height)) > 220) {
                tv_tips.setText(getResources().getString(R.string.ky_str_physique_height_top));
            }
        } else {
            tv_tips.setText(R.string.ky_str_physique_age_scope);
        }
        // isActive false means the phone is treated as lacking Bluetooth 4 support; only a toast
        // follows.
        if (!BleManager.getInstance().isActive()) {
            ToastUtils.show(this, R.string.ky_str_physique_nonsupport_bluetooth_4_toast);
        } else {
            // When isOpen() returns false, the system Bluetooth-enable request is started.
            // onActivityResult starts the scan again once the user accepts.
            if (!BleManager.getInstance().isOpen()) {
                // 打开蓝牙
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, ENABLE_BLUETOOTH_REQUEST_CODE);
            } else {
                // A scan starts only from the FREE session state; any other state just asks the
                // user to try again.
                if (SessionState.FREE == BleManager.getInstance().getState()) {
                    loadingAnimation = AnimationUtils.loadAnimation(this, R.anim.ky_loading_animation);
                    pgPressNum.setVisibility(View.VISIBLE);
                    pgNumNoColor.setVisibility(View.GONE);
                    pgPressNum.startAnimation(loadingAnimation);
                    updateStatusText("正在搜索设备...", false);

                    // Scan results arrive in scanListener. When fetchRecords returns false, the
                    // scan is stopped and the button is made restartable with a Bluetooth error
                    // tip.
                    boolean scanStartSuccess = BleManager.getInstance().fetchRecords(scanListener, measureDevices, DeviceCategory.ALL);
                    if (!scanStartSuccess) {
                        stopScanAndShowTip("蓝牙不可用,请检查蓝牙设置", true);
                    }
                } else {
                    ToastUtils.show(this, "请稍候重试!");
                }
            }
        }
    }


    /**
     * Scan results are posted to the UI thread because handleScanResult changes views;
     * runOnUiThread runs the task at once when already on that thread.
     */
    private DeviceFoundCallback scanListener = new DeviceFoundCallback() {
        @Override
        public void onDeviceInfoFound(final LsDeviceInfo info) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleScanResult(info);
                }
            });
        }
    };

    /**
     * Pairing callbacks. onStatus drives the status text, and onRequest answers the scale's
     * protocol requests during pairing.
     */
    private DeviceCallback pairListener = new DeviceCallback() {
        @Override
        public void onResult(final LsDeviceInfo info, boolean isUpdate, int progress) {

        }

        @Override
        public void onStatus(final LsDeviceInfo info, final int status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.i(info.getDeviceName(), "onPairResults=" + status);
                    // Status 0 with a device is the success path; the current profile and session
                    // state then choose between waiting for a reading and reconnecting.
                    if (null != info && status == 0) {
                        if (BleManager.getInstance().getProfile(info.getBroadcastID()) == ConnectionStatus.CONNECTED_SUCCESS) {
                            updateStatusText("设备已连接,请上称", false);
                            BleManager.getInstance().register(dataListener);
                        } else if (BleManager.getInstance().getState() == SessionState.DATA_RECEIVE) {
                            //已经开始接收数据
                            updateStatusText("设备已连接,请上称", false);
                            BleManager.getInstance().register(dataListener);
                        } else if (BleManager.getInstance().getProfile(info.getBroadcastID()) == ConnectionStatus.DISCONNECTED) {
                            updateStatusText("蓝牙断开,请重试...", true);
                        } else {
                            //蓝牙未连接
                            BleManager.getInstance().removeAll((List) null);
                            BleManager.getInstance().isBound(info);
                            BleManager.getInstance().register(dataListener);
                            updateStatusText("正在连接设备...", false);
                        }

                    } else {
                        // A non-zero status, or a null info, ends pairing and makes the start
                        // button restartable.
                        updateStatusText("配对失败,请重试", true);
                    }
                }
            });
        }

        @Override
        public void onRequest(final String mac, CommandType2 cmdType, final Object object) {
            // Runs on the callback's own thread and touches no views, so it is not posted to the
            // UI thread.
            Log.e("LS-BLE", "operation command update >> " + cmdType + "; from device=" + mac);
            if (CommandType2.CMD_DEVICE_ID == cmdType) {
                // The device id is the MAC address without colons, for example "AA:BB:CC:DD:EE:FF"
                // becomes "AABBCCDDEEFF".
                final String device_id = mac.replace(":", "");
                BleManager.getInstance().sendRegisterState(mac, device_id, RegisterState.NORMAL_UNREGISTER);
            } else if (CommandType2.CMD_PAIRED_CONFIRM == cmdType) {
                // A paired-confirm request is answered with PAIRING_SUCCESS and bind value 1, sent
                // back under the same command type.
                PairedConfirmInfo confirm = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
                confirm.setBindValue(1);
                BleManager.getInstance().sendCommand(mac, cmdType, confirm);
            }
        }

        @Override
        public void onList(String mac, List onReceive) {

        }
    };

    /**
     * Measurement callbacks. The three data callbacks forward to onMeasureDataReceived, and
     * connection changes go to updateConnectState.
     */
    private MeasureCallback dataListener = new MeasureCallback() {
        @Override
        public void onDataSet(ProductUserInfo Ls_bodyFatMeasureData) {
            // Body-fat data sets and A2 weights reach onMeasureDataReceived too, but only
            // WeightData_A3 goes on to the calculation, so these change only the status text.
            onMeasureDataReceived(Ls_bodyFatMeasureData.getDeviceId(), Ls_bodyFatMeasureData);
        }

        @Override
        public void onWeightA2(WeightData_A2 weightData) {
            LogUtils.w("onReceiveWeightDta_A2");
            onMeasureDataReceived(weightData.getDeviceId(), weightData);
        }

        @Override
        public void onProfileData(ConnectionStatus connectionStatus, String macAddress) {
            updateConnectState(macAddress, connectionStatus);
        }

        @Override
        public void onDeviceInfo(LsDeviceInfo deviceInfo) {
            LogUtils.i("当前测量的心率数据:" + deviceInfo.toString());
        }

        @Override
        public void onWeightA3(WeightData_A3 weightData) {
            LogUtils.w("onReceiveWeightData_A3");
            // A3 readings carry the impedance that calculateBodyComposition needs; their address
            // comes from getMacAddress rather than getDeviceId.
            onMeasureDataReceived(weightData.getMacAddress(), weightData);
        }
    };

    /**
     * 收到测量数据
     *
     * @param mac  mac地址
     * @param data 测量数据
     */
    private void onMeasureDataReceived(String mac, final Object data) {
        // A null reading is dropped without any change to the screen.
        if (data != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LogUtils.v("LS接收到的数据:" + data.toString());
                    updateStatusText("正在同步数据...", false);
                    if (data instanceof WeightData_A3) {
                        WeightData_A3 a3 = (WeightData_A3) data;
                        calculateBodyComposition(a3.getWeight(), a3.getImpedance());
                    }
                }
            });
        }
    }

    /**
     * Weight is in kilograms and resistance is the scale's impedance. The formulas use the profile
     * fields from initData. Any exception inside falls back to a record with only age and weight.
     */
    private void calculateBodyComposition(double weight, double resistance) {
        try {
            tv_weightNum.setText(String.valueOf(weight));
            tv_start.setText(String.valueOf(weight) + "kg");
            // A zero resistance only changes the prompt, and no figures are computed or uploaded,
            // since double division by zero would yield Infinity or NaN rather than throwing.
            if (0 == resistance) {
                updateStatusText("请调整位置重新测量", false);
                return;
            }

            // For example, height "170" gives h = 1.7 m, and a 65 kg weight gives BMI 65 / 1.7 /
            // 1.7 ≈ 22.49.
            double h = Double.parseDouble(height) * 0.01;  //身高
            double bmi = weight / h / h;  //BMI
            String waterRate;
            String musleRate;
            String visceralFat;
            String bmr;
            double bodyFatRate;
            int bodyage;

            // The male and female branches each use their own regression for body fat, total
            // water, muscle and visceral fat, plus their own table for body age.
            if (sexType == Gender.MALE) {
                LogUtils.i("性别", "SexType.MALE");
                bodyFatRate = 60.3 - 486583.0 * h * h / weight / resistance
                        + 9.146 * weight / h / h / resistance - 251.193 * h * h / weight / age + 1625303.0 / resistance / resistance - 0.0139 * resistance + 0.05975 * age;
                //总水量
                waterRate = String.valueOf(NumberUtils.round(30.849 + 259672.5 * h * h / weight / resistance + 0.372 * resistance / h / weight - h * 2.581 * weight / resistance));
                //肌肉率
                double muscleWeight = 0.95 * weight - 0.0095 * bodyFatRate * weight - 0.13;
                // For example, 65 kg with 20 percent body fat gives 61.75 − 12.35 − 0.13 = 49.27
                // kg of muscle, shown as 49.27 / 65 × 100 = 75.8 percent.
                musleRate = String.valueOf(NumberUtils.round(muscleWeight / weight * 100));
                //内脏脂肪
                visceralFat = String.valueOf(NumberUtils.round(0.758 * bmi - 105.877 * bmi / resistance + 0.15 * age - 9.486));

                // Body age is the real age shifted by a step: for example, 25 falls in the
                // under-27 row and shows 26, while 40 reaches the last row and shows 45.
                if (age < 14) {
                    bodyage = age - 3;
                } else if (age < 19) {
                    bodyage = age - 2;
                } else if (age < 24) {
                    bodyage = age - 1;
                } else if (age < 27) {
                    bodyage = age + 1;
                } else if (age < 30) {
                    bodyage = age + 2;
                } else if (age < 33) {
                    bodyage = age + 3;
                } else if (age < 36) {
                    bodyage = age + 4;
                } else {
                    bodyage = age + 5;
                }

            } else {
                LogUtils.i("性别", "SexType.FEMALE");
                // The female body fat regression also uses weight over height terms that have no
                // resistance in them.
                bodyFatRate = 57.621 - 186.422 * h * h / weight - 382280.0 * h * h / weight / resistance
                        + 128.005 * weight / h / resistance - 0.0728 * weight / h + 7816.359 / h / resistance - 3.333 * weight / h / h / age;
                //总水量
                waterRate = String.valueOf(NumberUtils.round(h * 160.445 / weight + (23.018 + 201468.7 * h * h / weight / resistance + 421.543 / weight / h)));
                //肌肉率
                double muscleWeight = 1.130 + 0.914 * weight - 0.00914 * bodyFatRate * weight;
                // For example, 55 kg with 28 percent body fat gives 1.13 + 50.27 − 14.0756 =
                // 37.3244 kg, shown as 37.3244 / 55 × 100 ≈ 67.86 percent.
                musleRate = String.valueOf(NumberUtils.round(muscleWeight / weight * 100));
                //内脏脂肪
                visceralFat = String.valueOf(NumberUtils.round(0.533 * bmi - 50.883 * bmi / resistance + 0.05 * age - 6.819));

                // The female table shifts later than the male one: for example, age 30 falls in
                // the under-32 row and shows 29.
                if (age < 24) {
                    bodyage = age - 3;
                } else if (age < 28) {
                    bodyage = age - 2;
                } else if (age < 32) {
                    bodyage = age - 1;
                } else if (age < 35) {
                    bodyage = age + 1;
                } else if (age < 38) {
                    bodyage = age + 2;
                } else if (age < 42) {
                    bodyage = age + 3;
                } else if (age < 45) {
                    bodyage = age + 4;
                } else {
                    bodyage = age + 5;
                }
            }
            //基础代谢率 kcal/day
            bmr = String.valueOf(NumberUtils.round(370 + 21.6 * weight * (1.0 - 0.01 * bodyFatRate))).split("\\.")[0];
            // The BMR above keeps only the text before the first dot; for example, 65 kg at 20
            // percent fat gives 370 + 21.6 × 65 × 0.8 = 1493.2, shown as "1493".
            String fatRate = String.valueOf(NumberUtils.round(bodyFatRate));
            String bmiValue = String.valueOf(NumberUtils.round(bmi));
            tv_waterNum.setText(waterRate);
            tv_fatNum.setText(fatRate);
            tv_bmiNum.setText(bmiValue);
            tv_metabolicNum.setText(bmr);
            tv_ageNum.setText(bodyage + "");
            // Bone mass and subcutaneous fat are not computed from the scale reading, so they
            // always show "---" after a measurement.
            tv_boneNum.setText("---");
            tv_scfNum.setText("---");
            tv_visceralNum.setText(visceralFat);
            tv_muscleNum.setText(musleRate);
            // The last argument is the same literal "4" that uploadWeightData sends as uploadType.
            measuredWeight = new EveryDayEntity.WeightBean(fatRate, bmiValue, bmr, bodyage + "", "",
                    visceralFat, musleRate, "", waterRate, weight + "", "4");

            //体重波动比例
            weightChangePercent = NumberUtils.round(Math.abs(Double.parseDouble(lastWeight) - weight) / Double.parseDouble(lastWeight) * 100);

        } catch (Exception e) {
            // A NumberFormatException or NullPointerException from parsing height or lastWeight
            // lands here. weightChangePercent then keeps whatever value it had before this call.
            e.printStackTrace();
            if (intentWeight != null) {
                showLastWeight();
            }
            measuredWeight = new EveryDayEntity.WeightBean("", "", "", age + "", "", "",
                    "", "", "", weight + "", "4");
        }

        // For example, lastWeight "60" and a new 67 kg give |60 − 67| / 60 × 100 ≈ 11.67, above
        // 10, so the user must confirm before the upload.
        if (weightChangePercent > 10) {
            showChangeDialog();
        } else {
            uploadWeightData();
        }
    }

    /**
     * 更新连接状态
     *
     * @param macAddress       mac地址
     * @param connectionStatus 当前连接状态
     */
    private void updateConnectState(final String macAddress, final ConnectionStatus connectionStatus) {
        // Posted to the UI thread. Only events whose address matches connectingDevice, compared
        // case-insensitively, change the text.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((connectingDevice.getMacAddress()).equalsIgnoreCase(macAddress)) {
                    // On a connection the prompt to step on is shown first, and the session state
                    // may then replace it. DATA_RECEIVE and FREE keep the prompt, DEVICE_PAIR
                    // shows pairing, DEVICE_SEARCH stops the scan, and UPGRADE_FIRMWARE_VERSION
                    // resets the manager.
                    if (connectionStatus == ConnectionStatus.CONNECTED_SUCCESS) {
                        LogUtils.i("updateDeviceConnectState", "getLsBleManagerStatus=" + BleManager.getInstance().getState().toString());
                        updateStatusText("设备已连接,请上称...", false);
                        if (BleManager.getInstance().getState() == SessionState.DATA_RECEIVE || BleManager.getInstance().getState() == SessionState.FREE) {
                        } else if (BleManager.getInstance().getState() == SessionState.DEVICE_PAIR) {
                            updateStatusText("设备正在配对...", false);
                        } else if (BleManager.getInstance().getState() == SessionState.DEVICE_SEARCH) {
                            stopScanAndShowTip("正在搜索设备...", false);
                        } else if (BleManager.getInstance().getState() == SessionState.UPGRADE_FIRMWARE_VERSION) {
                            BleManager.getInstance().reset();
                        }
                    } else if (connectionStatus == ConnectionStatus.CONNECTED_FAILED) {
                        // A failed connection makes the start button restartable; CONNECTING keeps
                        // it locked.
                        updateStatusText("连接失败,请重试", true);
                    } else if (connectionStatus == ConnectionStatus.CONNECTING) {
                        updateStatusText("正在连接设备...", false);
                    }
                }
            }
        });
    }

    private void handleScanResult(LsDeviceInfo info) {

        LogUtils.i("handleScanResuts", info.getDeviceName() + info.getMacAddress());
        // Only results whose device name starts with "LS" are taken. The latest one becomes
        // connectingDevice, the user profile is written, and then pairing is requested, in that
        // order.
        if (info.getDeviceName().startsWith("LS")) {
            connectingDevice = info;
            // canRestart false here keeps the start button from launching another scan while
            // pairing runs.
            stopScanAndShowTip("设备正在配对...", false);
            sendDeviceConfig(info);
            BleManager.getInstance().connect(info, pairListener);
        }
    }

    /**
     * 向设备写入用户信息
     *
     * @param info 扫描到的设备
     */
    private void sendDeviceConfig(LsDeviceInfo info) {
        // The profile is written only when the device type is "01" or "02", case ignored. height and
        // lastWeight are expected to hold numeric text here.
        if (info != null && ("02".equalsIgnoreCase(info.getDeviceType()) || "01".equalsIgnoreCase(info.getDeviceType()))) {
            // The profile uses the age, gender, height and lastWeight loaded in initData, fixed
            // kilogram units, non-athlete, activity level 3, and the device's broadcast ID.
            ProductUserInfo userInfo = new ProductUserInfo();
            userInfo.setAge(age);
            userInfo.setHeight(Float.parseFloat(height));
            userInfo.setWeight(Float.parseFloat(lastWeight));
            userInfo.setWeightUnit(WeightUnit.UNIT_KG);
            userInfo.setGender(sexType);
            userInfo.setAthlete(false);
            userInfo.setActivityLevel(3);
            userInfo.setDeviceId(info.getBroadcastID());
            // The profile is handed to BleManager through isAllowed before connect is called in
            // handleScanResult.
            BleManager.getInstance().isAllowed(userInfo);
        }
    }

    /**
     * stop() is called before the text changes, for every caller, including the dialog's cancel.
     */
    private void stopScanAndShowTip(String tip, boolean canRestart) {
        BleManager.getInstance().stop();
        updateStatusText(tip, canRestart);
    }

    private void updateStatusText(String tip, boolean canRestart) {
        // canRestart is stored before anything else, so a tap on start always sees the state named
        // by the latest tip.
        this.canRestart = canRestart;
        // A tip asking the user to step on the scale resets the button to "0.0kg". Other tips give
        // "开始" (start) when restartable and "连接" (connect) otherwise. For example, "正在连接设备..."
        // with false shows "连接" and keeps the spinner.
        if (tip.contains("请上称")) {
            tv_start.setText("0.0kg");
        } else {
            tv_start.setText(canRestart ? "开始" : "连接");
        }
        tv_tips.setText(tip);
        // With canRestart false the spinner is left running, because the caller is still waiting
        // on the device.
        if (canRestart) {    //去掉转圈动画
            pgPressNum.setVisibility(View.GONE);
            pgNumNoColor.setVisibility(View.VISIBLE);
            pgPressNum.clearAnimation();
        }
    }

    private void showChangeDialog() {
        // Built on activeInstance, and shown only while that activity is not finishing.
        final ConfirmDialog2 confirmDialog = new ConfirmDialog2(activeInstance);
        confirmDialog.setTitleText("结果值波动提醒");
        confirmDialog.setMessageText("您本次体重测量结果和上次相差>" + weightChangePercent + "%！");
        confirmDialog.setCancelText("取消上传");
        confirmDialog.setConfirmText("确定上传");
        confirmDialog.setCancelVisible(true);
        confirmDialog.setCancelListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 dialog) {
                // Cancelling drops the measurement without uploading, stops the manager and makes
                // start restartable.
                confirmDialog.dismiss();
                stopScanAndShowTip("点击开始,立即测量", true);
            }
        });

        confirmDialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onClick(ConfirmDialog2 dialog) {
                confirmDialog.dismiss();
                // Confirming uploads the same measuredWeight the dialog was raised for.
                uploadWeightData();
            }
        });
        if (!activeInstance.isFinishing()) {
            confirmDialog.show();
        }
    }

    /**
     * 上传体重数据
     */
    private void uploadWeightData() {
        // Without a network nothing is sent; the else branch makes start restartable and shows a
        // toast.
        if (NetworkUtils.isNetworkAvailable(activeInstance)) {
            tv_tips.setText("数据正在上传中...");
            // Visceral fat is sent without its fraction, for example "7.5" is sent as "7"; text
            // without a dot is sent unchanged.
            String[] infat = measuredWeight.getInfat().split("\\.");
            HttpUtils.post("/weight/device")
                    .addParams("userId", userId)
                    .addParams("uploadType", "4")
                    .addParams("weight", measuredWeight.getWeight())
                    .addParams("bf", measuredWeight.getBf()) //脂肪率(%)
                    .addParams("water", measuredWeight.getWater()) //含水量(%)
                    .addParams("muscle", measuredWeight.getMuscle()) //含肌量
                    .addParams("bone", measuredWeight.getBone())   //骨量
                    .addParams("bmr", measuredWeight.getBmr()) //基础代谢率
                    .addParams("sfat", measuredWeight.getSfat())
                    .addParams("infat", infat[0])
                    .addParams("bodyAge", measuredWeight.getBodyAge()) //身体年龄
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A failed request shows a toast and makes start restartable with the
                            // same message.
                            ToastUtils.show(activeInstance, R.string.default_toast_net_request_failed);
                            updateStatusText(getApplicationContext().getString(R.string.default_toast_net_request_failed), true);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            handleResponse(response, id);
                        }

                        void handleResponse(String response, int id) {
                            LogUtils.d("LSWeightMeasureActivity", "response:" + response);
                            // The body is parsed as BaseEntity of WeightStateEntity, and only a
                            // code of "200" counts as success.
                            BaseEntity<WeightStateEntity> baseEntity = new Gson().fromJson(response, new TypeToken<BaseEntity<WeightStateEntity>>() {
                            }.getType());
                            if ("200".equals(baseEntity.getCode())) {
                                WeightStateEntity entity = baseEntity.getDetail();

                                canRestart = true;
                                // The new weight becomes lastWeight, both here and in the
                                // application, so the next change percentage compares against this
                                // measurement.
                                lastWeight = measuredWeight.getWeight();
                                appInstance.setWeight(measuredWeight.getWeight());
                                appInstance.setLastWeight(measuredWeight.getWeight());
                                if (entity != null) {
                                    updateStatusText("测量结束，您的体重" + entity.getDescription(), true);
                                    // A point value other than "0" opens the points dialog; the
                                    // state icons are then refreshed from the server's evaluation.
                                    if (!"0".equals(entity.getPoint())) {
                                        LoadingDialogUtils.showPointDialog(entity.getPoint(), activeInstance);
                                    }
                                    showWeightState(entity);
                                } else {
                                    updateStatusText("测量结束", true);
                                }
                            } else {
                                // Other codes show the server's description and make start
                                // restartable.
                                updateStatusText(baseEntity.getDescription(), true);
                            }
                        }
                    });
        } else {
            updateStatusText(getApplicationContext().getString(R.string.connect_failuer_toast), true);
            ToastUtils.show(activeInstance, R.string.connect_failuer_toast);
        }
    }

    /**
     * Sets the icons from the server's evaluation, the same way showLastWeight does for a stored
     * record, including the two-value BMR mapping.
     */
    private void showWeightState(WeightStateEntity state) {
        setTypeIcon(state.getType(), iv_weightType);
        setTypeIcon(state.getBfState(), iv_fatType);
        setTypeIcon(state.getBmiState(), iv_bmiType);
        setTypeIcon(state.getBodyAgeState(), iv_ageType);
        setTypeIcon(state.getBoneState(), iv_boneType);
        setTypeIcon(state.getMuscleState(), iv_muscleType);
        setTypeIcon(state.getWaterState(), iv_waterType);
        setTypeIcon(state.getInfatState(), iv_visceralType);
        setTypeIcon(state.getSfatState(), iv_scfType);

        if ("0".equals(state.getBmrState())) {
            iv_metabolicType.setVisibility(View.VISIBLE);
            iv_metabolicType.setBackgroundResource(R.drawable.record_icon_normal);
        } else if ("2".equals(state.getBmrState())) {
            iv_metabolicType.setVisibility(View.VISIBLE);
            iv_metabolicType.setBackgroundResource(R.drawable.record_icon_small);
        } else {
            iv_metabolicType.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the explanation overlay. The tip text is shown only when it is not empty and is hidden
     * only by the overlay tap in onViewClicked.
     */
    private void showIntroImage(int resId, String tip) {
        ll_Introduce.setVisibility(View.VISIBLE);
        iv_Intro.setBackgroundResource(resId);
        if (!TextUtils.isEmpty(tip)) {
            tv_Intro.setVisibility(View.VISIBLE);
            tv_Intro.setText(tip);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /** 下面这句是分享 */
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ENABLE_BLUETOOTH_REQUEST_CODE:
                // -1 is Activity.RESULT_OK, meaning the user turned Bluetooth on, so the scan is
                // started again.
                if (-1 == resultCode) {
                    ToastUtils.show(this, "蓝牙开启");
                    startBluetoothScan();
                }
                break;
            case 10000:
                // When binding succeeded and the stored fat device type is not "LSFit", this
                // screen hands off to WeightMeasureActivity with the same intent record and
                // closes.
                if (RESULT_OK == resultCode && !TextUtils.equals("LSFit", appInstance.getPreference(this, AppConstants.BIND_FAT_DEVICE_TYPE, ""))) {
                    Intent intent = new Intent(this, WeightMeasureActivity.class);
                    intent.putExtra("weight", intentWeight);
                    startActivity(intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both calls run on every destroy. The result of isClosed() is only logged.
        boolean stopSuccess = BleManager.getInstance().isClosed();
        BleManager.getInstance().stop();
        LogUtils.w("stopDataReceiveService===" + stopSuccess);
        // Cleared so the static field does not keep a destroyed activity.
        activeInstance = null;
        super.onDestroy();
    }
}
