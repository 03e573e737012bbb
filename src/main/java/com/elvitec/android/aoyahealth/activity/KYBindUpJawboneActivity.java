/*
 * Binds an UP band as soon as data loads, with no user action. It posts the JAWBONE brand and a
 * phone model for the logged-in user. On a "200" reply it stops the step service and stores
 * JAWBONE as the device type. Any other reply shows the server's description, a network error
 * shows a failure toast, and in both cases the screen stays open.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.service.StepService;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 绑定UP手环：如设置页的 setBandType("JAWBONE") 一样提交绑定，成功后记下设备类型。
 */
public class KYBindUpJawboneActivity extends TitleBarActivity {

    /**
     * Sent as the brand parameter and also saved as the device type, so the two values always
     * agree.
     */
    private static final String JAWBONE_TYPE = "JAWBONE";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_bind_up_jawbone;
    }

    @Override
    protected String getScreenTitle() {
        return "绑定UP手环";
    }

    @Override
    protected void loadData() {
        final KYunHealthApplication app = KYunHealthApplication.getInstance();
        HttpUtils.request("/device/binding/" + app.getLoginUserId())
                .addParams("brand", JAWBONE_TYPE).addParams("model", "phone")
                .build().execute(new StringCallback() {
                    @Override
                    public void onResponse(String response, int id) {
                        // Gson returns null for an empty body, and the first branch handles that
                        // case.
                        BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                        if (entity == null) {
                            ToastUtils.show(KYBindUpJawboneActivity.this, R.string.default_toast_server_back_error);
                        } else if ("200".equals(entity.getCode())) {
                            // StepService is stopped only on success, so a failed bind leaves it
                            // running. The device type is recorded after the service stops.
                            stopService(new Intent(getApplicationContext(), StepService.class));
                            app.setDeviceType(JAWBONE_TYPE);
                            ToastUtils.show(KYBindUpJawboneActivity.this, "绑定成功");
                            finish();
                        } else {
                            ToastUtils.showText(KYBindUpJawboneActivity.this, entity.getDescription());
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        ToastUtils.show(KYBindUpJawboneActivity.this, R.string.default_toast_net_request_failed);
                    }
                });
    }
}
