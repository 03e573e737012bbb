/*
 * Sets up the shared manual-entry screen for waistline. ManualEntryActivity reads the layout,
 * title, input field, post path, parameter name and range from these overrides, and this class
 * also adds a button that opens the waistline history.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.WaistHistoryActivity;

/**
 * 腰围：手动录入，另可进入腰围历史记录。
 */
public class WaistWriteActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waist_write;
    }

    @Override
    protected String getScreenTitle() {
        return "腰围";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_waistline;
    }

    @Override
    protected String getPostPath() {
        return "/waistline/manual";
    }

    @Override
    protected String getParamName() {
        return "waistline";
    }

    @Override
    protected String[] getRange() {
        // Lower bound first, then upper, both given as strings.
        return new String[]{"30", "200"};
    }

    @Override
    protected void initListeners() {
        // super registers the base listeners first, and this only adds the history button. Any
        // other view id must therefore go on to super.onClick.
        super.initListeners();
        findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_history) {
            openActivity(WaistHistoryActivity.class);
        } else {
            super.onClick(v);
        }
    }
}
