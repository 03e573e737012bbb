package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 绑定Pace手环
 */
public class KYBindClingActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_bind_cling;
    }

    @Override
    protected String getScreenTitle() {
        return "绑定Pace手环";
    }
}
