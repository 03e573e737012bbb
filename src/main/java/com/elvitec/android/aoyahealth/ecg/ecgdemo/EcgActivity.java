package com.elvitec.android.aoyahealth.ecg.ecgdemo;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.TitleBarActivity;

/**
 * 心电（心电设备的 SDK 不在项目中）。
 */
public class EcgActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg;
    }

    @Override
    protected String getScreenTitle() {
        return "心电";
    }
}
