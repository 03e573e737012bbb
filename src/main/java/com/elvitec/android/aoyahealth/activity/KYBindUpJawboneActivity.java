package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 绑定UP手环
 */
public class KYBindUpJawboneActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ky_bind_up_jawbone;
    }

    @Override
    protected String getScreenTitle() {
        return "绑定UP手环";
    }
}
