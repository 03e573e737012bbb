package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 修改群简介：保存后返回 isAlert=true，群资料页据此重新加载。
 */
public class GroupIntroActivity extends TitleBarActivity {

    private EditText valueEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_group_intro;
    }

    @Override
    protected String getScreenTitle() {
        return "群简介";
    }

    @Override
    protected void initViews() {
        valueEdit = (EditText) findViewById(R.id.et_group_intro);
        valueEdit.setText(getIntent().getStringExtra("desc"));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HttpUtils.post("/group/update/" + getIntent().getStringExtra("groupId"))
                .addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("groupDesc", valueEdit.getText().toString().trim()).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(GroupIntroActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            setResult(RESULT_OK, new Intent().putExtra("isAlert", true));
                            finish();
                        } else {
                            ToastUtils.show(GroupIntroActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
