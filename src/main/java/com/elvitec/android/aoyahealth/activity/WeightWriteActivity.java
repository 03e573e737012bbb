/*
 * Sets up the shared manual-entry screen for body weight. It gives ManualEntryActivity the layout,
 * title, input field, the path /weight/manual, the parameter name and the bounds.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 体重：手动录入，存为一次体重测量（BMI 由服务器按身高算出）。
 */
public class WeightWriteActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_weight_write;
    }

    @Override
    protected String getScreenTitle() {
        return "体重";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_weight;
    }

    @Override
    protected String getPostPath() {
        return "/weight/manual";
    }

    @Override
    protected String getParamName() {
        return "weight";
    }

    @Override
    protected String[] getRange() {
        // Lower bound first, then upper, both as strings, in the same order as the other entry
        // screens.
        return new String[]{"10", "250"};
    }
}
