/*
 * Offers two scale buttons. Either click stores the chosen type in preferences under
 * BIND_FAT_DEVICE_TYPE, returns RESULT_OK and closes.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.AppConstants;

/**
 * 选择体脂秤：保存所选类型（"LSFit" 或 "RyFit"），返回 RESULT_OK，由体重页据此切换测量页。
 */
public class BindFatDeviceActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_fat_device;
    }

    @Override
    protected String getScreenTitle() {
        return "选择体脂秤";
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_ls_fit).setOnClickListener(this);
        findViewById(R.id.btn_ry_fit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any id other than the LS button means
        // "RyFit".
        KYunHealthApplication.getInstance().savePreference(this, AppConstants.BIND_FAT_DEVICE_TYPE,
                v.getId() == R.id.btn_ls_fit ? "LSFit" : "RyFit");
        setResult(RESULT_OK);
        finish();
    }
}
