/*
 * Builds a single-value form. initViews finds the EditText by the subclass's id, initListeners
 * hooks btn_save to onClick, and save posts the logged-in user id plus the value under
 * getParamName() to getPostPath(). A response code of "200" calls onSaved; any other reply shows
 * the returned description, and a network failure shows a request-failed message.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 填写一项并提交的页面：userId 与该项（及 withParams() 加的其他项）post 到 getPostPath()，
 * code 为 200 时 onSaved()，否则提示返回的说明。
 */
public abstract class ValueFormActivity extends TitleBarActivity {

    /**
     * Null until initViews runs, and onClick reads it, so a click cannot be handled before the
     * views exist.
     */
    protected EditText valueEdit;

    protected abstract int getValueEditId();

    protected abstract String getPostPath();

    protected abstract String getParamName();

    /** 保存成功后 */
    protected abstract void onSaved();

    /** 表单的其他项 */
    protected PostFormBuilder withParams(PostFormBuilder builder) {
        return builder;
    }

    @Override
    protected void initViews() {
        valueEdit = (EditText) findViewById(getValueEditId());
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The default saves the trimmed text with no checks. ManualEntryActivity overrides this to
        // validate before calling save.
        save(valueEdit.getText().toString().trim());
    }

    protected void save(String value) {
        withParams(HttpUtils.post(getPostPath()).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams(getParamName(), value)).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(ValueFormActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        // The code is compared as the string "200", so a reply without a code
                        // counts as a failure.
                        if (entity != null && "200".equals(entity.getCode())) {
                            onSaved();
                        } else {
                            ToastUtils.show(ValueFormActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
