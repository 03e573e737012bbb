/*
 * Posts a typed temperature as "temperature" to "/temperature/manual" once ManualEntryActivity has
 * checked it against 34 to 43, and adds a button that opens the temperature history.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.TemperatureHistoryActivity;

/**
 * 体温：手动录入，另可进入体温历史记录。
 */
public class TemperatureWriteActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temperature_write;
    }

    @Override
    protected String getScreenTitle() {
        return "体温";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_temperature;
    }

    @Override
    protected String getPostPath() {
        return "/temperature/manual";
    }

    @Override
    protected String getParamName() {
        return "temperature";
    }

    @Override
    protected String[] getRange() {
        return new String[]{"34", "43"};
    }

    @Override
    protected void initListeners() {
        // Calling super first keeps the save button registered. Both buttons then share this
        // onClick.
        super.initListeners();
        findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The history button is handled here. Any other click is the save button and goes through
        // the range check and save.
        if (v.getId() == R.id.btn_history) {
            openActivity(TemperatureHistoryActivity.class);
        } else {
            super.onClick(v);
        }
    }
}
