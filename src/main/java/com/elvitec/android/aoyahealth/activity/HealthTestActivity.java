package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 全部健康测试。
 */
public class HealthTestActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_test;
    }

    @Override
    protected String getScreenTitle() {
        return "健康测试";
    }
}
