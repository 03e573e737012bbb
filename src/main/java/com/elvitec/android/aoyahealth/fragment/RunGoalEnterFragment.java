/*
 * Lets the user type a step goal and submit it to the server from inside KYGoalEnterActivity,
 * whose action bar progress indicator it drives. initViews fills the field from the stored goal
 * and strips leading zeros as the user types. It also asks for the soft keyboard shortly after
 * setup. On submit the text is checked and the network tested, then submitGoal posts it. A
 * response with code "200" stores the goal on the application and marks it changed. Visibility
 * changes after onCreate are logged to MobclickAgent.
 */
package com.elvitec.android.aoyahealth.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.KYGoalEnterActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.NetworkUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

public class RunGoalEnterFragment extends Fragment implements View.OnClickListener {

    private View rootView = null;
    /**
     * Static, so every instance shares it; initViews reassigns it from getActivity, and the cast
     * throws if the host is not a KYGoalEnterActivity.
     */
    private static KYGoalEnterActivity activity;
    private ActionBar actionBar = null;
    private KYunHealthApplication application;
    private View focusBackground;
    private EditText goalEdit = null;
    private InputMethodManager inputMethodManager = null;// 软键盘管理器
    /**
     * Holds the trimmed text captured at submit time; after a "200" response this value is saved
     * as the run goal.
     */
    private String goalSteps = "";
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
            MobclickAgent.onPageStart("GoalRunHandFragment");
        } else {
            MobclickAgent.onPageEnd("GoalRunHandFragment");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 初始化根视图
        rootView = inflater.inflate(R.layout.kyun_activity_run_enter_hand, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        activity = (KYGoalEnterActivity) getActivity();
        application = KYunHealthApplication.getInstance();
        // The application's stored step goal becomes the initial text of the field.
        goalSteps = application.getStepGoal();
        actionBar = activity.actionBar;
        focusBackground = rootView.findViewById(R.id.view_username_focus_bg1);
        inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        goalEdit = (EditText) rootView.findViewById(R.id.ky_sports_enter_run_goal_edit);
        goalEdit.setText(goalSteps);
        goalEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 开头数字不能是0
                String editStr = s.toString();
                // Deleting the first character edits s again, which re-enters this watcher, so
                // leading zeros are stripped one at a time: "007" becomes "07", then "7". A lone
                // "0" becomes empty.
                if (s.length() >= 1 && editStr.substring(0, 1).equals("0")) {
                    s.delete(0, 1);
                }
            }
        });
        goalEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The background view is selected exactly while the field has focus, so its
                // drawable state follows the focus.
                focusBackground.setSelected(hasFocus);
            }
        });
        // Runs once after 200 ms on the Timer's own thread and asks the input method to show the
        // keyboard for the goal field.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputMgr = (InputMethodManager) goalEdit.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputMgr.showSoftInput(goalEdit, 0);
            }
        }, 200);
        Button submitButton = (Button) rootView.findViewById(R.id.ky_run_enter_submit_btn);
        submitButton.setOnClickListener(this);

    }

    /** 隐藏软键盘 **/
    private void hideKeyboard() {
        inputMethodManager.hideSoftInputFromWindow(goalEdit.getApplicationWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ky_run_enter_submit_btn:
                hideKeyboard();
                // The empty check runs on untrimmed text, and break leaves the switch without
                // sending anything.
                if ("".equals(goalEdit.getText().toString())) {
                    ToastUtils.show(activity, "请输入目标步数！");
                    break;
                }
                goalSteps = goalEdit.getText().toString().trim();
                String userId = application.getLoginUserId();
                // With no network the request is skipped and the progress bar stays hidden.
                // Otherwise the bar is shown after the request is queued, and either callback
                // hides it.
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    submitGoal(userId);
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
        KYunHealthApplication.getRefWatcher().watch(this);
    }

    /** 提交目标 **/
    private void submitGoal(String userId) {
        // sportGoal is read from the field and trimmed again, giving the same text that onClick
        // stored in goalSteps just before this call.
        HttpUtils.request("/sport/goal").addParams("sportGoal", goalEdit.getText()
                .toString().trim()).addParams("userId", userId).build().execute(new StringCallback() {

            @Override
            public void onResponse(String response, int id) {
                parseResponse(response, id);
            }

            @Override
            public void onError(Call arg0, Exception arg1, int arg2) {
                actionBar.setProgressBarVisibility(false);
                ToastUtils.show(activity, R.string.default_toast_net_request_failed);
            }

            // Hides the progress bar first so it clears on every outcome. Success means code
            // "200". A null parse, such as from an empty body, shows the server-error toast, and
            // other codes show the server's description.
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
                    // Marks the goal as changed and stores goalSteps on the application.
                    application.setGoalChanged(true);
                    application.setRunGoal(goalSteps);
                } else {
                    ToastUtils.show(activity, entity.getDescription());
                }
            }
        });
    }
}
