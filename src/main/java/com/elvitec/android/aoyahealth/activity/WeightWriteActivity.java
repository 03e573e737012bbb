package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 手动录入体重
 */
public class WeightWriteActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_write;
    }

    @Override
    protected String getScreenTitle() {
        return "手动录入体重";
    }
}
