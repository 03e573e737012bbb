/*
 * Lets the user type a blood-oxygen reading (SpO2, pulse rate and PI), checks it, posts it to the
 * server and shows the verdict the server returns. The view lookups and listeners are set up in
 * the base-class hooks, and onClick routes taps to history, statistics or submission. Submission
 * locks the button and shows the action-bar spinner, then submitOxygen undoes both on every
 * outcome. A successful response fills the result label, caches the submitted values in the
 * application object and may show a points dialog.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.KYHistoryOxygenActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.BloodRedEntity.BloodRedDataMap;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.LoadingDialogUtils;
import com.elvitec.android.aoyahealth.utils.LogUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 手动录入并提交血氧数据
 */
public class OxygenActivity extends BaseActivity {

    private EditText spo2Edit, piEdit, prEdit;
    private Button submitButton;
    private TextView resultText;
    private ActionBar actionBar;
    private KYunHealthApplication app;
    private RelativeLayout leftBottomLayout, rightBottomLayout;
    /**
     * Holds the detail of the last parsed response; it is replaced with an empty map before each
     * response is inspected, so a failed reply never leaves stale data here.
     */
    private BloodRedDataMap bloodRedData;
    /**
     * The trimmed text of the three inputs is kept as strings so the request parameters and the
     * values cached on success are exactly what was typed, not the parsed numbers.
     */
    private String spo2Value = "";
    private String piValue = "";
    private String prValue = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_oxygen;
    }

    @Override
    protected void initData() {
        app = KYunHealthApplication.getInstance();
        actionBar = (ActionBar) findViewById(R.id.actionBar);
        actionBar.setTitle(R.string.oxygen_title);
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
        // The right action-bar button opens the oxygen-meter usage article in WebViewActivity,
        // passing its address and titles as bundle extras.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.actionbar_right_help_selector;
            }

            @Override
            public void performAction(View view) {
                Intent intent = new Intent(OxygenActivity.this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", "http://cms.healthapp.example/front/help/article/11");
                bundle.putString("title", "血氧仪使用说明");
                bundle.putString("TAG", "0");
                bundle.putString("useSelfTitle", "血氧仪使用说明");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void initViews() {
        bloodRedData = new BloodRedDataMap();
        spo2Edit = (EditText) findViewById(R.id.edt_oxygen_num);
        piEdit = (EditText) findViewById(R.id.edt_oxygen_blood);
        prEdit = (EditText) findViewById(R.id.edt_oxygen_num_pulse);

        // PI is the only field given a one-decimal limit, matching that it alone is parsed as a
        // double below.
        StringUtils.limitDecimalDigits(piEdit, 1);
        submitButton = (Button) findViewById(R.id.btn_complete);
        resultText = (TextView) findViewById(R.id.ky_oxygen_overall_condition_tv);
        leftBottomLayout = (RelativeLayout) findViewById(R.id.rl_left_bottom);
        rightBottomLayout = (RelativeLayout) findViewById(R.id.rl_right_bottom);

    }

    @Override
    protected void bindClickListeners() {
        // All three views share this activity as their listener, so onClick tells them apart by
        // view id.
        submitButton.setOnClickListener(this);
        leftBottomLayout.setOnClickListener(this);
        rightBottomLayout.setOnClickListener(this);
    }

    @Override
    protected void afterViews() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.rl_left_bottom:
                startActivity(new Intent(OxygenActivity.this, KYHistoryOxygenActivity.class));
                break;
            // Opens GraphActivity with a fixed set of extras; the isSportOrSleep flag is false for
            // this oxygen chart.
            case R.id.rl_right_bottom:
                Bundle b = new Bundle();
                b.putInt("graph", 11);
                b.putString("title", "血氧数据统计");
                b.putString("sharePoint", "40");
                b.putBoolean("isSportOrSleep", false);
                openActivity(GraphActivity.class, b);
                break;
            case R.id.btn_complete:
                // All three fields are read and parsed up front, but the empty checks run first,
                // so an empty field shows its own prompt before any range message.
                spo2Value = spo2Edit.getText().toString().trim();
                piValue = piEdit.getText().toString().trim();
                prValue = prEdit.getText().toString().trim();
                int spo2int = NumberUtils.parseInt(spo2Value);
                int prInt = NumberUtils.parseInt(prValue);

                double piDouble = NumberUtils.parseDouble(piValue);

                if (StringUtils.isEmpty(spo2Value)) {
                    ToastUtils.show(this, R.string.ky_toast_enter_spo2);
                } else if (StringUtils.isEmpty(prValue)) {
                    ToastUtils.show(this, R.string.ky_toast_enter_pr);
                } else if (StringUtils.isEmpty(piValue)) {
                    ToastUtils.show(this, R.string.ky_toast_enter_pi);
                } else if (spo2int < 55 || spo2int > 99) {
                    ToastUtils.show(this, R.string.ky_toast_enter_spo2_num);
                } else if (prInt < 20 || prInt > 220) {

                    ToastUtils.show(this, R.string.ky_toast_enter_pr_num);
                } else if (piDouble < 0.1 || piDouble > 99) {

                    ToastUtils.show(this, R.string.ky_toast_enter_pi_num);
                } else {

                    // The button is made unclickable before the request so repeated taps cannot
                    // send duplicate submissions; every branch of submitOxygen makes it clickable
                    // again.
                    submitButton.setClickable(false);
                    actionBar.setProgressBarVisibility(true); // 未提交完成时的progressbar圈圈
                    submitOxygen();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提交血氧测量值到网络
     */
    private void submitOxygen() {
        // Without a network the request is never sent, so the spinner and button lock set by
        // onClick are undone right here.
        if (NetworkUtils.isNetworkAvailable(OxygenActivity.this)) {
            HttpUtils
                    .request("/bloodOxygen/manual")
                    .addParams("userId", app.getLoginUserId()).addParams("pr", prValue).addParams("spo2", spo2Value).addParams("pi", piValue)
                    .build().execute(new StringCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    // On a transport failure the UI is unlocked as in the other branches, so the
                    // user can retry with the same inputs.
                    ToastUtils.show(OxygenActivity.this, R.string.default_toast_net_request_failed);
                    actionBar.setProgressBarVisibility(false);
                    submitButton.setClickable(true);
                }

                @Override
                public void onResponse(String response, int id) {
                    handleResponse(response, id);
                }

                // Unlocks the UI first so that every return path below leaves the button usable,
                // then parses the JSON into a BaseEntity whose detail is typed as BloodRedDataMap.
                public void handleResponse(String response, int id) {
                    actionBar.setProgressBarVisibility(false); // 未提交完成时的progressbar圈圈
                    submitButton.setClickable(true);
                    BaseEntity bloodRedDataEntity = new Gson().fromJson(response,
                            new TypeToken<BaseEntity<BloodRedDataMap>>() {
                            }.getType());
                    bloodRedData = new BloodRedDataMap();
                    // A null entity means nothing usable came back; the generic server-error toast
                    // is shown and no state is changed.
                    if (bloodRedDataEntity == null) {
                        ToastUtils.show(OxygenActivity.this, R.string.default_toast_server_back_error);
                        return;
                    }
                    // Only the code "200" counts as success; any other code shows the server's own
                    // description as the toast.
                    if ("200".equals(bloodRedDataEntity.getCode())) {
                        bloodRedData = (BloodRedDataMap) bloodRedDataEntity.getDetail();
                        showResult(bloodRedData.getType(), bloodRedData.getDescription());
                        // 把上传的血氧值存在application
                        app.setSpo2(spo2Value);
                        app.setPi(piValue);
                        app.setPr(prValue);
                        // A point value other than "0" means points were earned, shown in a
                        // dialog; the call is made on the string, so the server must always send a
                        // point value.
                        if (!bloodRedData.getPoint().equals("0")) {
                            LoadingDialogUtils.showPointDialog(bloodRedData.getPoint(), OxygenActivity.this);
                        }
                    } else {

                        ToastUtils.show(OxygenActivity.this, bloodRedDataEntity.getDescription());

                    }
                }
            });
        } else {
            actionBar.setProgressBarVisibility(false); // 未提交完成时的progressbar圈圈
            submitButton.setClickable(true);
            LogUtils.d("zcy", "2");
            ToastUtils.show(getApplicationContext(), R.string.ky_toast_net_failed_again);
        }
    }

    /**
     * Maps the server's type code to the label style: "0" uses the regular background, "2" the low
     * background, and any other code hides the label.
     */
    private void showResult(String type, String description) {
        resultText.setVisibility(View.VISIBLE);
        LogUtils.d("zcy", "结果");
        String result = "您的血氧:" + description;

        if (type.equals("0")) {
            resultText.setText(result);
            resultText
                    .setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_regular);

        } else if (type.equals("2")) {
            resultText.setText(result);
            resultText.setBackgroundResource(R.drawable.kyun_blood_press_overall_condition_btn_bg_low);

        } else {
            // INVISIBLE rather than GONE keeps the label's space in the layout, so the screen does
            // not shift when a reading has no shown verdict.
            resultText.setVisibility(View.INVISIBLE);

        }
    }


}
