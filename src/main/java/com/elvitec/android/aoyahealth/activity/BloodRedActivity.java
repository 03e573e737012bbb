package com.elvitec.android.aoyahealth.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 糖化血红蛋白：手动录入。
 */
public class BloodRedActivity extends TitleBarActivity {

    private EditText valueEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_red;
    }

    @Override
    protected String getScreenTitle() {
        return "糖化血红蛋白";
    }

    @Override
    protected void initViews() {
        valueEdit = (EditText) findViewById(R.id.et_hba1c);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, "请输入糖化血红蛋白");
            return;
        }
        HttpUtils.post(ApiConstants.HBA1C_PATH).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("hbA1c", value).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BloodRedActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            ToastUtils.show(BloodRedActivity.this, "保存成功");
                            finish();
                        } else {
                            ToastUtils.show(BloodRedActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
