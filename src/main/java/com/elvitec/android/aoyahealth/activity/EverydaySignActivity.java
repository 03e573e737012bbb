/*
 * Shows today's sign-in state from /user/sign and lets the user sign in through /user/sign/add.
 * After a successful sign-in, loadData() runs again, so the label and the button visibility always
 * come from the server and are never set locally. Both requests send the logged-in user id, and
 * both show the same toast on network failure.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.BaseEntity;
import com.elvitec.android.aoyahealth.entity.SignEntity;
import com.elvitec.android.aoyahealth.utils.HttpUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * 每日签到：显示 /user/sign 返回的今日签到状态（"0" 为已签到）；未签到时可签到，签到后重新读取状态。
 */
public class EverydaySignActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_everyday_sign;
    }

    @Override
    protected String getScreenTitle() {
        return "每日签到";
    }

    @Override
    protected void initListeners() {
        // The activity itself is the listener, so onClick assumes the sign button is its only
        // source.
        findViewById(R.id.btn_sign).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the user id is posted; the reply is read as a plain BaseEntity because only its
        // code and description are used.
        HttpUtils.post("/user/sign/add").addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(EverydaySignActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                BaseEntity entity = new Gson().fromJson(response, BaseEntity.class);
                // Any code other than "200" shows the server's description; if nothing parsed, the
                // toast text is empty.
                if (entity != null && "200".equals(entity.getCode())) {
                    loadData();
                } else {
                    ToastUtils.show(EverydaySignActivity.this, entity == null ? "" : entity.getDescription());
                }
            }
        });
    }

    @Override
    protected void loadData() {
        HttpUtils.get("/user/sign").addParams("userId", KYunHealthApplication.getInstance().getLoginUserId())
                .build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                ToastUtils.show(EverydaySignActivity.this, R.string.default_toast_net_request_failed);
            }

            @Override
            public void onResponse(String response, int id) {
                // The TypeToken keeps the generic type, so detail is parsed as a SignEntity rather
                // than a map.
                BaseEntity<SignEntity> entity = new Gson().fromJson(response, new TypeToken<BaseEntity<SignEntity>>() {
                }.getType());
                if (entity == null) {
                    ToastUtils.show(EverydaySignActivity.this, R.string.default_toast_server_back_error);
                } else if ("200".equals(entity.getCode()) && entity.getDetail() != null) {
                    // isSigned "0" means signed: the label switches to the signed text and the
                    // button is hidden, while any other value shows the sign text and the button.
                    boolean signed = "0".equals(entity.getDetail().getIsSigned());
                    ((TextView) findViewById(R.id.tv_everyday_sign)).setText(signed
                            ? R.string.person_center_signed : R.string.person_center_sign);
                    findViewById(R.id.btn_sign).setVisibility(signed ? View.GONE : View.VISIBLE);
                } else {
                    // Reached for a non-"200" code, and also for a "200" reply with no detail.
                    ToastUtils.show(EverydaySignActivity.this, entity.getDescription());
                }
            }
        });
    }
}
