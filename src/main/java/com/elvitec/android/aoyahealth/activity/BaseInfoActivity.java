/*
 * Runs a four-page form where the user enters gender, birthday, height and weight, then sends
 * those values to the server and stores them in the application object. getLayoutId seeds the
 * working string fields, either from intent extras and fixed defaults on first use or from values
 * the application object already holds. The step counter picks the page: onClick changes it,
 * goNextStep and goPreviousStep call showStep, and showStep points that page's picker at the
 * current value and keeps it in sync. The Finish click builds the weight from its kilogram and
 * decimal parts, checks it, and calls submitInfo.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.pickerview.listener.OnItemSelectedListener;
import com.bigkoo.pickerview.lib.WheelView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.adapter.StringWheelAdapter;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.CustomDatePicker;
import com.elvitec.android.aoyahealth.widget.dialog.ConfirmDialog2;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 基本资料
 */
public class BaseInfoActivity extends BaseActivity{
    private static final String TAG = BaseInfoActivity.class.getSimpleName();

    /**
     * Gender code kept as a string: "0" selects the female look and is sent as is, and any other
     * value, such as the "1" set by the male icon, selects the male look.
     */
    private String gender="";//性别
    /**
     * Kept as "yyyy-MM-dd", for example "1980-08-07"; setupBirthdayPicker and goNextStep split it
     * on "-" and expect three numeric parts.
     */
    private String birthday="";//出生年月
    private String height="";//身高
    /**
     * Filled only when Finish is pressed, by joining weightKg and weightGram, so it is the value
     * submitInfo sends and saves.
     */
    private String weight="";//体重

    /**
     * Whole-kilogram part of the weight as wheel text, for example "60"; it also serves as the
     * index in the kilogram wheel.
     */
    private String weightKg = "";
    /**
     * Decimal part with its leading dot, for example ".0"; the digit after the dot is the index in
     * the decimal wheel.
     */
    private String weightGram = "";

    private Button nextButton;//下一步，提交，完成
    private Button preButton;//上一步
    private Button firstButton;//第一次使用的提交
    private LinearLayout sexLayout;
    private LinearLayout birthdayLayout;
    private LinearLayout heightLayout;
    private LinearLayout weightLayout;

    //性别
    private ImageView womanIcon;
    private ImageView manIcon;
    //年龄
    private CustomDatePicker datePicker;
    private ImageView birthdayIcon;
    //身高
    private ImageView heightIcon;
    //体重
    private ImageView weightIcon;
    private WheelView heightWheel;
    private WheelView weightPre;
    private WheelView weight2;
    private KYunHealthApplication app;

    private boolean isFirstInto;
    /**
     * Current page: 0 gender, 1 birthday, 2 height, 3 weight. onClick raises it to 4 only for a
     * moment to spot the Finish press.
     */
    private int step = 0;//第几步
    private boolean stepEnabled = true;

    /**
     * Height wheel items "0" to "299", so an item's index equals its value in centimetres.
     */
    private List<String> heightList = new ArrayList<>();
    private ArrayList<String> weightKgList = new ArrayList<>();//千克列表
    private ArrayList<String> weightGramList = new ArrayList<>();//小数点后面克的列表
    private LinearLayout kyunMoreBasicInfoSubmitBtn;
    private boolean fromSetting;

    @Override
    protected int getLayoutId() {
        // Fills the working fields before returning the layout, so the pages and submitInfo start
        // from either the card data or the saved profile. If there is no intent, isFirstInto stays
        // false and the saved profile is used.
        app = KYunHealthApplication.getInstance();

        Intent intent = getIntent();
        if (intent!=null){
            isFirstInto = intent.getBooleanExtra("isFirstInto", true);
            fromSetting = intent.getBooleanExtra("setting",false);
            Log.e("dbg", "isFirstInto:" + isFirstInto);
        }

        if (isFirstInto) {// 第一次使用的信息，数据在本地为空
            // Card extras from the intent win when they are present; otherwise fixed defaults are
            // used, and height and weight always start at 170.0 and 60.0 on first use.
            gender = TextUtils.isEmpty(intent.getStringExtra("cardGender")) ? "0" : intent.getStringExtra("cardGender");
            birthday = TextUtils.isEmpty(intent.getStringExtra("cardBirthday")) ? "1980-08-07" : intent.getStringExtra("cardBirthday");
            height = "170.0";
            weightKg = "60";
            weightGram = ".0";
        } else {// 非第一次使用，数据从本地读取

            //过滤体重
            if (StringUtils.isEmpty(app.getWeight())) {
                weightKg = "60";
                weightGram = ".0";
            } else {
                // A saved weight such as "65.3" splits into weightKg "65" and weightGram ".3",
                // which match the kilogram and decimal wheel items.
                String[] weightSplitTemp = app.getWeight().split("\\.");
                weightKg = weightSplitTemp[0];
                weightGram = "." + weightSplitTemp[1];
            }

            //过滤身高
            if (StringUtils.isEmpty(app.getHeight())) {
                height = "170.0";
            } else {
                height = app.getHeight();
            }
           //过滤性別
            if (StringUtils.isEmpty(app.getGender())) {
                gender = "0";
            } else {
                gender = app.getGender();
                Log.e("dbg","性别："+gender);
            }
            //过滤年龄
            if (StringUtils.isEmpty(app.getBirthday())) {
                birthday = "1980-08-07";
            } else {
                birthday = app.getBirthday();
            }
        }
       return R.layout.kyun_activity_base_info_view;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setTitle("基础资料");
        actionBar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                // Returns -1 as the back action's drawable; tapping back only closes the screen
                // and submits nothing.
                return -1;

            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
    }

    /**
     * 初始化页面控件
     */
    @Override
    protected void initViews() {
        sexLayout = (LinearLayout) findViewById(R.id.sex_layout);
        birthdayLayout = (LinearLayout) findViewById(R.id.birthday_layout);
        heightLayout = (LinearLayout) findViewById(R.id.height_layout);
        weightLayout = (LinearLayout) findViewById(R.id.weight_layout);

        preButton = (Button) findViewById(R.id.basic_info_pre_btn);
        nextButton = (Button) findViewById(R.id.basic_info_next_btn);
        firstButton = (Button) findViewById(R.id.basic_info_first);
        kyunMoreBasicInfoSubmitBtn = (LinearLayout) findViewById(R.id.kyun_more_basic_info_submit_btn);

        // Only page 0 shows the single first-use button; later pages show the previous/next button
        // bar instead.
        if (step > 0) {
            firstButton.setVisibility(View.GONE);
            kyunMoreBasicInfoSubmitBtn.setVisibility(View.VISIBLE);
        } else {
            firstButton.setVisibility(View.VISIBLE);
            kyunMoreBasicInfoSubmitBtn.setVisibility(View.GONE);
        }

        preButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        firstButton.setOnClickListener(this);

        womanIcon = (ImageView) findViewById(R.id.base_info_sex_woman_icon);
        manIcon = (ImageView) findViewById(R.id.base_info_man_icon);

        womanIcon.setOnClickListener(this);
        manIcon.setOnClickListener(this);

        birthdayIcon = (ImageView) findViewById(R.id.base_info_birthday_icon);
        datePicker = (CustomDatePicker) findViewById(R.id.kyun_health_basic_info_datePicker);

        heightIcon = (ImageView) findViewById(R.id.base_info_height_icon);
        heightWheel = (WheelView) findViewById(R.id.height);

        weightIcon = (ImageView) findViewById(R.id.base_info_weight_icon);
        weightPre = (WheelView) findViewById(R.id.weight_pre);
        weight2 = (WheelView) findViewById(R.id.weight);

        //默认第1应该显示性别选择：如果用户已经选择过，就显示之前选择的信息
        showStep(step, true);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initWheelData() {
        //身高初始化
        for (int i = 0; i < 300; i++) {
           // Values 0 to 299 are added as text, so setupHeightPicker can pass the integer height
           // straight to setCurrentItem.
           heightList.add(i+"");
        }
        //体重千克初始化
        for (int i = 0; i < 501; i++) {
            // Values 0 to 500 kg; the Finish check still rejects weights over 300.
            weightKgList.add(i+"");
        }
        //体重克初始化
        for (int i = 0; i < 10; i++) {
            // Items ".0" to ".9", the same format as weightGram, so a selected item can be stored
            // directly.
            weightGramList.add("."+i+"");
        }
        initHeightAdapter();
        initWeightAdapters();
        heightWheel.setTextSize(29);
        weight2.setTextSize(29);
        weightPre.setTextSize(29);
    }

    private void initWeightAdapters() {
        weightPre.setAdapter(new StringWheelAdapter(weightKgList));
        weight2.setAdapter(new StringWheelAdapter(weightGramList));
    }

    private void initHeightAdapter() {
        heightWheel.setAdapter(new StringWheelAdapter(heightList));
    }

    /**
     * 显示对应个人信息
     *
     * @param step     传递进来的step
     * @param animated 导入动画
     */
    private void showStep(int step, boolean animated) {

        // Each case first points that page's widgets at the stored value and then shows only that
        // layout. A step outside 0 to 3 leaves the screen unchanged.
        switch (step) {
            case 0://性別
                updateSexIcons();
                showLayout(sexLayout, animated);
                break;
            case 1://年龄
                setupBirthdayPicker();
                showLayout(birthdayLayout, animated);
                break;
            case 2://身高
                setupHeightPicker();
                showLayout(heightLayout, animated);
                break;
            case 3://体重
                setupWeightPicker();
                showLayout(weightLayout, animated);
                break;
        }
    }

    private void setupWeightPicker() {
        Log.e("dbg","weightTemp："+weight);

        // Both fields are parsed as wheel indexes: weightKg "60" selects item 60, and weightGram
        // ".5" splits to "5" and selects item 5.
        weightPre.setCurrentItem(Integer.parseInt(weightKg));
        weight2.setCurrentItem(Integer.parseInt(weightGram.split("\\.")[1]));

        weightPre.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // The listeners store the chosen item text, so the fields always have the same
                // form as the wheel items, for example "72" and ".4".
                weightKg = "";
                weightKg = weightKgList.get(index);
                Log.e("dbg","当前体重weightTemp_kg："+weightKgList.get(index));
            }
        });
        weight2.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                weightGram = "";
                weightGram = weightGram+weightGramList.get(index);
                Log.e("dbg","当前体重weightTemp_g："+weightGramList.get(index));
            }
        });
    }

    private void setupHeightPicker() {
        // Only the integer part is used: "170.0" becomes index 170. The listener then stores the
        // item text with no decimal, for example "175".
        String[] heightSplitTemp = height.split("\\.");//只是取整数部分的数组下标
        Log.e("dbg","身高默认："+heightSplitTemp[0]);
        heightWheel.setCurrentItem(Integer.parseInt(heightSplitTemp[0]));
        heightWheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                height = heightList.get(index);
            }
        });
    }

    private void setupBirthdayPicker() {
        Log.e("dbg", "birthdayTemp:" + birthday);
        // An empty birthday leaves the picker untouched and adds no listener, so later picker
        // changes are not stored.
        if (!StringUtils.isEmpty(birthday)) {
            String[] birthdayTemp = birthday.split("-");
            int y = Integer.parseInt(birthdayTemp[0]);
            int m = Integer.parseInt(birthdayTemp[1]);
            int d = Integer.parseInt(birthdayTemp[2]);
            Log.e("dbg", "当前是时间:" + y + m + d);
            // DatePicker 的月份从0开始
            datePicker.init(y, m - 1, d, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                    // The listener converts back to the stored form with zero padding: year 1990,
                    // monthOfYear 0, day 5 gives "1990-01-05".
                    String month = monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : "" + (monthOfYear + 1);
                    String day = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;
                    birthday = year + "-" + month + "-" + day;

                }
            });
        }
    }

    /**
     * 根据之前已经选择的性别来决定性别显示以及其他模块对应的图标
     */
    private void updateSexIcons() {

        // Every icon and button background on all pages follows the gender, so the look stays the
        // same when the user moves between pages.
        if ("0".equals(gender)) {// 女性是0，男性是1
            Log.e("dbg","女");
            womanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_pressed);
            manIcon.setBackgroundResource(R.drawable.login_sex_btn_man_normal);
            birthdayIcon.setBackgroundResource(R.drawable.login_age_imgwoman);
            heightIcon.setBackgroundResource(R.drawable.login_height_img_woman);
            weightIcon.setBackgroundResource(R.drawable.login_weight_img_woman);
            preButton.setBackgroundResource(R.drawable.base_info_woman_pre_bg);
            nextButton.setBackgroundResource(R.drawable.base_info_woman_next_bg);
            firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_woman);
        } else {
            womanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_normal);
            manIcon.setBackgroundResource(R.drawable.login_sex_btn_man_pressed);
            birthdayIcon.setBackgroundResource(R.drawable.login_age_img_man);
            heightIcon.setBackgroundResource(R.drawable.login_height_img_man);
            weightIcon.setBackgroundResource(R.drawable.login_weight_img_man);
            firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_man);
            preButton.setBackgroundResource(R.drawable.base_info_man_pre_bg);
            nextButton.setBackgroundResource(R.drawable.base_info_man_next_bg);
        }
    }

    /**
     * 前进，并且布置输入框
     */
    private void goNextStep() {
        // Called after step has already been raised. The date check at step 2 applies to the
        // birthday just left on page 1.
        Calendar time=Calendar.getInstance();
        if (step < 4) {
            stepEnabled = true;

            // A birthday later than today shows a toast, moves step back to 1 and returns early,
            // so the birthday page and button labels stay as they were. Example: if today is 2
            // March, a birthday of 3 March in the same year fails at the day test.
            if (step==2){
                String[] birthdayTemp = birthday.split("-");
                int y = Integer.parseInt(birthdayTemp[0]);
                int m = Integer.parseInt(birthdayTemp[1]);
                int d = Integer.parseInt(birthdayTemp[2]);

                if (y>time.get(Calendar.YEAR)){
                    Log.e("dbg","y:"+y+"time.gety:"+time.get(Calendar.YEAR));
                    ToastUtils.show(this,getString(R.string.base_info_toast_date_unform));
                    step--;
                    return;
                }else if (y==time.get(Calendar.YEAR)){
                    // Calendar.MONTH is 0-based, so 1 is added before comparing it with the
                    // 1-based month parsed from the string.
                    if (m>(time.get(Calendar.MONTH)+1)){
                        Log.e("dbg","m:"+m+"time.getm:"+time.get(Calendar.MONTH)+"1");
                        ToastUtils.show(this,getString(R.string.base_info_toast_date_unform));
                        step--;
                        return;
                    }else if (m==(time.get(Calendar.MONTH)+1)){
                        if (d>time.get(Calendar.DAY_OF_MONTH)){
                            Log.e("dbg","d:"+d+"time.getd:"+time.get(Calendar.DAY_OF_MONTH));
                            ToastUtils.show(this,getString(R.string.base_info_toast_date_unform));
                            step--;
                            return;
                        }
                    }
                }
            }
            showStep(step, stepEnabled);
        } else {
            // Reached only when step is 4 or more; nothing is shown and only the flag changes.
            stepEnabled = false;
        }

        // 有完成按钮
        if (step == 0) {
            firstButton.setVisibility(View.VISIBLE);
            kyunMoreBasicInfoSubmitBtn.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.GONE);
            kyunMoreBasicInfoSubmitBtn.setVisibility(View.VISIBLE);
        }

        if (step == 3) {
            // On the last page the next button becomes "Finish" (完成), and onClick submits instead
            // of moving forward.
            nextButton.setText("完  成");
        } else {
            nextButton.setText("下一步");
        }

    }

    /**
     * 后退，并且布置输入框
     */
    private void goPreviousStep() {
        // Always true when called from onClick, because onClick never lets step drop below 0; the
        // current page is shown again.
        if (step >= 0) {
            stepEnabled = true;
            showStep(step, stepEnabled);
        }

        // 有完成按钮
        if (step == 0) {
            firstButton.setVisibility(View.VISIBLE);
            kyunMoreBasicInfoSubmitBtn.setVisibility(View.GONE);
        } else {
            firstButton.setVisibility(View.GONE);
            kyunMoreBasicInfoSubmitBtn.setVisibility(View.VISIBLE);
        }

        if (step == 3) {
            nextButton.setText("完  成");
        } else {
            nextButton.setText("下一步");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.basic_info_first:// 第一次使用的确定按钮
                // The first-use button appears only on page 0, so this goes to page 1 (birthday).
                step++;
                goNextStep();
                break;
            case R.id.basic_info_pre_btn:// 上一步
                // Page 0 is the lowest, so on the first page Previous just shows it again.
                if (step > 0) {
                    step--;
                }
                if (step >= 0) {
                    goPreviousStep();
                }
                break;
            case R.id.basic_info_next_btn:
                // From step 3 this goes to 4, which matches no page. The else branch then moves
                // step back to 3 and treats the press as Finish.
                if (step <= 3) {
                    step++;
                }
                if (step < 4) {// 下一步
                    goNextStep();
                } else {// 完成
                    step--;
                    weight="";
                    // Joins the two wheel parts, for example "60" + ".0" gives "60.0". A weight
                    // such as "300.5" fails the check, shows a toast and is not submitted.
                    weight = weightKg+weightGram;
                    Log.e("dbg","判断是否大于300："+weight);
                    if (Float.parseFloat(weight)>300){
                        ToastUtils.show(this,"体重不能超过300kg");
                    }else {
                        Log.e("dbg",gender + birthday + height + weight);
                        submitInfo();

                    }
                }
                break;
            case R.id.base_info_sex_woman_icon:// 女
                // Sets the same backgrounds as the female branch of updateSexIcons, so the change
                // is seen at once without calling showStep again.
                gender = "0";//更新性别标识
                // 将状态编辑到每个模块
                womanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_pressed);
                manIcon.setBackgroundResource(R.drawable.login_sex_btn_man_normal);

                birthdayIcon.setBackgroundResource(R.drawable.login_age_imgwoman);
                heightIcon.setBackgroundResource(R.drawable.login_height_img_woman);
                weightIcon.setBackgroundResource(R.drawable.login_weight_img_woman);

                preButton.setBackgroundResource(R.drawable.base_info_woman_pre_bg);
                firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_woman);
                nextButton.setBackgroundResource(R.drawable.base_info_woman_next_bg);
                break;
            case R.id.base_info_man_icon:// 男
                // Sets the same backgrounds as the male branch of updateSexIcons.
                gender = "1";
                womanIcon.setBackgroundResource(R.drawable.login_sex_btn_woman_normal);
                manIcon.setBackgroundResource(R.drawable.login_sex_btn_man_pressed);

                birthdayIcon.setBackgroundResource(R.drawable.login_age_img_man);
                heightIcon.setBackgroundResource(R.drawable.login_height_img_man);
                weightIcon.setBackgroundResource(R.drawable.login_weight_img_man);
                firstButton.setBackgroundResource(R.drawable.base_info_first_btn_bg_man);
                preButton.setBackgroundResource(R.drawable.base_info_man_pre_bg);
                nextButton.setBackgroundResource(R.drawable.base_info_man_next_bg);
                break;
            default:
                break;
        }
    }

    private void submitInfo() {

        // 需要传递参数
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Sends the four string fields under the logged-in user's id; the values go as they
            // are, so height may be "175" or "170.0".
            HttpUtils
                    .request("/user/basicInfo/" + KYunHealthApplication.getInstance().getLoginUserId())
                    .addParams("gender", gender)
                    .addParams("birthday", birthday)
                    .addParams("height", height)
                    .addParams("weight", weight)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onResponse(String response, int id) {
                            // The response is parsed as BaseEntity<String>, and only the code
                            // "200" counts as success.
                            parseResponse(response, id);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ToastUtils.show(BaseInfoActivity.this, R.string.default_toast_net_request_failed);
                        }

                        public void parseResponse(String response, int id) {
                            BaseEntity<String> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<String>>() {
                            }.getType());
                            if ("200".equals(entity.getCode())) {
                                // The application object is updated only after the server accepts
                                // the data. This is what getLayoutId reads the next time the
                                // screen opens without the first-use flag.
                                app.setWeight(weight);
                                app.setHeight(height);
                                app.setGenderAndBirthday(gender, birthday);
                                // Sets the basic-info flag on the application object to "0" after
                                // a successful save.
                                app.setIsBasicInfo("0");
                                ToastUtils.show(BaseInfoActivity.this, "资料已提交成功");
                                // If opened from settings, the screen just closes. Otherwise
                                // MainActivity is started first, so the first-use flow goes on to
                                // the main screen.
                                if (fromSetting){
                                    finish();
                                }else {
                                    startActivity(new Intent(BaseInfoActivity.this,MainActivity.class));
                                    finish();
                                }
                            } else {
                                // When the server rejects the data, its description is shown in a
                                // dialog and the screen stays open, so the user can change the
                                // values and submit again.
                                final ConfirmDialog2 dialog = new ConfirmDialog2(BaseInfoActivity.this);
                                dialog.setTitleText("温馨提示");
                                dialog.setMessageText(entity.getDescription());
                                dialog.setConfirmText("知道了");
                                dialog.setConfirmListener(new ConfirmDialog2.ConfirmDialogListener() {
                                    @Override
                                    public void onClick(ConfirmDialog2 dia) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        }

                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            // The loading dialog cannot be cancelled and is shown while the
                            // request runs; onAfter closes it.
                            LoadingDialogUtils.show(BaseInfoActivity.this, false, "正在上传中...");
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            LoadingDialogUtils.dismiss();
                        }
                    });
        } else {
            ToastUtils.show(this, R.string.connect_failuer_toast);
        }
    }

    private void showLayout(View vi, boolean an) {
        // Only one of the four page layouts is visible at a time.
        hideAllLayouts();
        vi.setVisibility(View.VISIBLE);

    }

    private void hideAllLayouts() {
        // INVISIBLE keeps each hidden layout's space in the layout.
        sexLayout.setVisibility(View.INVISIBLE);
        birthdayLayout.setVisibility(View.INVISIBLE);
        heightLayout.setVisibility(View.INVISIBLE);
        weightLayout.setVisibility(View.INVISIBLE);
    }
}
