/*
 * Supplies ManualEntryActivity with a blood-sugar form: layout, title, the et_blood_sugar field,
 * BLOOD_SUGAR_MANUAL_PATH as the post path and bloodSugar as the parameter name; no device is read
 * here, the value is only typed in.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.R;

/**
 * 血糖：手动录入（血糖仪的 SDK 不在项目中）。
 */
public class BloodSugarDeviceActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_sugar_device;
    }

    @Override
    protected String getScreenTitle() {
        return "血糖";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_blood_sugar;
    }

    @Override
    protected String getPostPath() {
        return ApiConstants.BLOOD_SUGAR_MANUAL_PATH;
    }

    @Override
    protected String getParamName() {
        return "bloodSugar";
    }
}
