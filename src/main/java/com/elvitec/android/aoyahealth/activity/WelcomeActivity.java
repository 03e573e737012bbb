/*
 * Welcome screen with a single start button. Any click clears the app's first-launch flag and
 * moves on to the login screen.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;

/**
 * 首次启动的欢迎页：点“立即体验”后不再是首次启动，进入登录页。
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_welcome_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is cleared before leaving, so a later launch no longer sees a first launch.
        KYunHealthApplication.getInstance().setFirstLaunch(false);
        goToActivity(LoginActivity.class);
    }
}
