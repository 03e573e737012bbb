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
 * 修改群名称：保存后返回 isAlert=true，群资料页据此重新加载。
 */
public class AlertGroupNameActivity extends TitleBarActivity {

    private EditText valueEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_group_name;
    }

    @Override
    protected String getScreenTitle() {
        return "修改群名称";
    }

    @Override
    protected void initViews() {
        valueEdit = (EditText) findViewById(R.id.et_group_name);
        valueEdit.setText(getIntent().getStringExtra("name"));
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        HttpUtils.post("/group/update/" + getIntent().getStringExtra("groupId"))
                .addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("groupName", valueEdit.getText().toString().trim()).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(AlertGroupNameActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            setResult(RESULT_OK, new Intent().putExtra("isAlert", true));
                            finish();
                        } else {
                            ToastUtils.show(AlertGroupNameActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
