package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.TemperatureHistoryActivity;

/**
 * 体温：进入体温历史记录。
 */
public class TemperatureWriteActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_temperature_write;
    }

    @Override
    protected String getScreenTitle() {
        return "体温";
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openActivity(TemperatureHistoryActivity.class);
    }
}
