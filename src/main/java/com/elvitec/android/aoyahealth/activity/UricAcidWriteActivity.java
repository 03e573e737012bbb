package com.elvitec.android.aoyahealth.activity;

import android.text.TextUtils;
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
 * 尿酸：手动录入，与尿酸仪页面同一接口。
 */
public class UricAcidWriteActivity extends TitleBarActivity {

    private EditText valueEdit;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_write;
    }

    @Override
    protected String getScreenTitle() {
        return "尿酸";
    }

    @Override
    protected void initViews() {
        valueEdit = (EditText) findViewById(R.id.et_uric_acid);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String value = valueEdit.getText().toString().trim();
        if (TextUtils.isEmpty(value)) {
            ToastUtils.show(this, "请输入尿酸");
            return;
        }
        HttpUtils.post("/uricAcid/manual").addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .addParams("uricAcid", value).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(UricAcidWriteActivity.this, R.string.default_toast_net_request_failed);
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity != null && "200".equals(entity.getCode())) {
                            ToastUtils.show(UricAcidWriteActivity.this, "保存成功");
                            finish();
                        } else {
                            ToastUtils.show(UricAcidWriteActivity.this, entity == null ? "" : entity.getDescription());
                        }
                    }
                });
    }
}
