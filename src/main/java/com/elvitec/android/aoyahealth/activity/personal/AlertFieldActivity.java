/*
 * Edits one profile value. initData gets the application object. initViews fills the input with
 * the current value and uses the title as its hint. The save button posts the trimmed value, under
 * the subclass's parameter name, to the user's path. Only a "200" reply stores the value through
 * saveValue and closes the screen; any other outcome leaves the screen open and shows a toast.
 */
package com.elvitec.android.aoyahealth.activity.personal;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.TitleBarActivity;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改一项个人资料：POST /user/{userId}（参数名见 getParamName），成功后存入 app 并关闭。
 */
public abstract class AlertFieldActivity extends TitleBarActivity {

    /**
     * Set in initData. Subclass getValue and saveValue read it, so it must be set before initViews
     * calls getValue.
     */
    protected KYunHealthApplication app;
    private EditText input;

    /** 服务器上的字段名 */
    protected abstract String getParamName();

    /** 当前值 */
    protected abstract String getValue();

    /** 保存成功后写入 app */
    protected abstract void saveValue(String value);

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_field;
    }

    @Override
    protected void initData() {
        app = KYunHealthApplication.getInstance();
    }

    @Override
    protected void initViews() {
        input = (EditText) findViewById(R.id.edt_alert_field);
        input.setHint(getScreenTitle());
        input.setText(getValue());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_alert_field_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Trimmed before the check, so input of only spaces counts as empty and is never sent.
        final String value = input.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, "请输入" + getScreenTitle());
            return;
        }
        // For example, user id 7 posts to USER_PATH + "/7" with one parameter, such as
        // email=value.
        HttpUtils.post(ApiConstants.USER_PATH + "/" + app.getLoginUserId()).addParams(getParamName(), value)
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(AlertFieldActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity<Object> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<Object>>() {
                }.getType());
                if (entity == null) {
                    ToastUtils.show(AlertFieldActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(entity.getCode())) {
                    // Stores the value that was sent, not anything from the reply.
                    saveValue(value);
                    ToastUtils.show(AlertFieldActivity.this, "修改成功");
                    finish();
                } else {
                    ToastUtils.show(AlertFieldActivity.this, entity.getDescription());
                }
            }
        });
    }
}
