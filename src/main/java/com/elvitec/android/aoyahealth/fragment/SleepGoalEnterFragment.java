/*
 * Lets the user pick a sleep duration in hours and minutes and submit it to the server as minutes.
 * initViews reads the stored goal in minutes and shows it as HH时mm分 text. The picker and submit
 * steps both read that displayed text: hours from its first two characters and minutes from
 * characters three and four. Tapping the time row opens a TimePickerView, built on first use and
 * preset to the shown time, and a selection rewrites the text. Submit converts the text to minutes
 * and posts it. On code "200" it stores the minutes on the application and marks the goal changed.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.KYGoalEnterActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.NumberUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;

public class SleepGoalEnterFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;
    /**
     * Static, so every instance shares it; reassigned from getActivity in initViews.
     */
    private static KYGoalEnterActivity activity;
    private ActionBar actionBar;

    private KYunHealthApplication application;
    private Button submitButton = null; // 提交目标按钮
    private InputMethodManager inputMethodManager = null;// 软键盘管理器
    private TextView sleepTimeText = null; // 申明控件，显示选择时间
    /**
     * Stored goal as a string of minutes; reassigned at submit and saved to the application on
     * success.
     */
    private String sleepGoal = "";
    /**
     * Minutes parsed from the displayed text at submit time and sent as the sleepGoal parameter.
     */
    private int sleepGoalMinutes;

    private TimePickerView timePicker;
    private boolean created = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Calls that arrive before onCreate has run are ignored, so MobclickAgent is only called once onCreate has set
        // created.
        if (!created)
            return;
        if (visible) {
            MobclickAgent.onPageStart("GoalSleepHandFragment");
        } else {
            MobclickAgent.onPageEnd("GoalSleepHandFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化根视图
        rootView = inflater.inflate(R.layout.kyun_activity_sleep_enter_hand, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        activity = (KYGoalEnterActivity) getActivity();
        actionBar = activity.actionBar;
        application = KYunHealthApplication.getInstance();
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // TextView
        sleepTimeText = (TextView) rootView.findViewById(R.id.ky_sleep_enter_sleep_time_edit);
        // 层
        RelativeLayout sleepTimeLayout = (RelativeLayout) rootView.findViewById(R.id.ky_sleep_enter_sleep_time_layout);
        sleepTimeLayout.setOnClickListener(this);
        // button
        submitButton = (Button) rootView.findViewById(R.id.ky_sleep_enter_submit_btn);
        submitButton.setOnClickListener(this);
        // 设置默认时间（目标以分钟保存）
        sleepGoal = application.getSleepGoal();
        // Example: 450 stored minutes give hour "7", padded to "07", and minute 450 % 3600 % 60 =
        // 30, so the text reads "07时30分". Since 3600 is a multiple of 60, the % 3600 step leaves
        // the % 60 result unchanged.
        int goalMinutes = NumberUtils.parseInt(sleepGoal);
        String hour = String.valueOf(goalMinutes / 60);
        // Two-digit padding keeps the fixed positions that the later substring(0, 2) and
        // substring(3, 5) reads depend on.
        String hourStr = (hour.length() <= 1) ? "0" + hour : hour;
        String minute = String.valueOf(goalMinutes % 3600 % 60);
        String minuteStr = (minute.length() <= 1) ? "0" + minute : minute;
        String defaultTime = hourStr + "时" + minuteStr + "分";
        sleepTimeText.setText(defaultTime);
    }

    /** 隐藏软键盘 **/
    private void hideKeyboard() {
        // Takes the token from the activity's focused view, so getCurrentFocus must return a view
        // when the time row is tapped.
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ky_sleep_enter_sleep_time_layout:
                hideKeyboard();
                // The picker is built once and reused; the selection listener below is set again
                // on every tap and replaces the previous one.
                if (timePicker == null) {
                    timePicker = new TimePickerView(getActivity(), TimePickerView.Type.HOURS_MINS);
                    timePicker.setTitleColor(getResources().getColor(R.color.ky_color_535353));
                    timePicker.setTitleSize(16f);
                    timePicker.setButtonTextColor(getResources().getColorStateList(R.color.bind_device_picker_btn_selector));
                    timePicker.setButtonTextSize(15f);
                    timePicker.setTitle("选择睡眠时长");
                }
                timePicker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date) {
                        // The picked time is formatted back into the HH时mm分 layout, so the fixed
                        // parse positions stay valid.
                        sleepTimeText.setText((new SimpleDateFormat("HH时mm分")).format(date));
                    }
                });
                // Presets the picker to the shown time on today's calendar: for "07时30分",
                // characters 0-1 give hour 7 and characters 3-4 give minute 30.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, NumberUtils.parseInt(sleepTimeText.getText().toString().substring(0, 2)));
                calendar.set(Calendar.MINUTE, NumberUtils.parseInt(sleepTimeText.getText().toString().substring(3, 5)));
                timePicker.setTime(calendar.getTime());
                timePicker.show();
                break;

            case R.id.ky_sleep_enter_submit_btn:
                // When the displayed text equals the zero-duration string, a toast is shown and
                // nothing is sent.
                if ("00时00分".equals(sleepTimeText.getText())) {
                    ToastUtils.show(activity, R.string.ky_toast_enter_sleep_time);
                    break;
                }
                // 把时间转换成分钟
                sleepGoalMinutes = NumberUtils.parseInt(sleepTimeText.getText().toString().substring(0, 2)) * 60
                        + NumberUtils.parseInt(sleepTimeText.getText().toString().substring(3, 5));
                // The line above computes hours * 60 + minutes, so "07时30分" gives 7 * 60 + 30 =
                // 450. sleepGoal keeps this as the string "450" to store on success.
                sleepGoal = "" + sleepGoalMinutes;

                String userId = application.getLoginUserId();
                // With no network the request is skipped. Otherwise the progress bar is shown
                // after queuing, and either callback hides it.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    submitSleepGoal(userId);
                    actionBar.setProgressBarVisibility(true);
                } else {
                    ToastUtils.show(activity, "网络不通，请开启网络连接!");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hands the destroyed fragment to the application's RefWatcher.
        KYunHealthApplication.getRefWatcher().watch(this);
    }

    /** 提交目标 **/
    private void submitSleepGoal(String userId) {
        // The parameter comes from sleepGoalMinutes, which onClick sets just before this call.
        HttpUtils.request("/sleep/goal")
                .addParams("sleepGoal", String.valueOf(sleepGoalMinutes)).addParams("userId", userId).build()
                .execute(new StringCallback() {

                    @Override
                    public void onResponse(String response, int id) {
                        parseResponse(response, id);
                    }

                    @Override
                    public void onError(Call arg0, Exception arg1, int arg2) {
                        actionBar.setProgressBarVisibility(false);
                        ToastUtils.show(activity, R.string.default_toast_net_request_failed);
                    }

                    // Hides the progress bar on every outcome. Code "200" counts as success, a
                    // null parse gives the server-error toast, and other codes show the server's
                    // description.
                    public void parseResponse(String response, int id) {
                        actionBar.setProgressBarVisibility(false);
                        Gson gson = new Gson();
                        Type type = new TypeToken<BaseEntity>() {
                        }.getType();
                        BaseEntity entity = gson.fromJson(response, type);
                        if (entity == null) {
                            ToastUtils.show(activity, R.string.default_toast_server_back_error);
                        } else if ("200".equals(entity.getCode())) {
                            ToastUtils.show(activity, R.string.ky_toast_enter_done);
                            // Marks the goal changed and stores the minutes string built at
                            // submit.
                            application.setGoalChanged(true);
                            application.setSleepGoal(sleepGoal);
                        } else {
                            ToastUtils.show(activity, entity.getDescription());
                        }
                    }
                });
    }
}
