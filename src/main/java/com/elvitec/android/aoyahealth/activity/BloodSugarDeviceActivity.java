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
 * 血糖：手动录入（血糖仪的 SDK 不在项目中）。
 */
public class BloodSugarDeviceActivity extends TitleBarActivity {

    private EditText valueEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_sugar_device;
    }

    @Override
    protected String getScreenTitle() {
        return "血糖";
    }

    @Override
    protected void initViews() {
        valueEdit = (EditText) findViewById(R.id.et_blood_sugar);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, "请输入血糖");
            return;
        }
        HttpUtils.post(ApiConstants.BLOOD_SUGAR_MANUAL_PATH).addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("bloodSugar", value).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(BloodSugarDeviceActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            ToastUtils.show(BloodSugarDeviceActivity.this, "保存成功");
                            finish();
                        } else {
                            ToastUtils.show(BloodSugarDeviceActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
