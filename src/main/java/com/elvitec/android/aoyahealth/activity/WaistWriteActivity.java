package com.elvitec.android.aoyahealth.activity;

import android.view.View;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.history.WaistHistoryActivity;

/**
 * 腰围：进入腰围历史记录。
 */
public class WaistWriteActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_waist_write;
    }

    @Override
    protected String getScreenTitle() {
        return "腰围";
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.btn_history).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        openActivity(WaistHistoryActivity.class);
    }
}
