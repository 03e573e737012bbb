/*
 * Supplies ManualEntryActivity with an HbA1c form: its layout, screen title, the et_hba1c input
 * field, HBA1C_PATH as the post path and hbA1c as the name of the posted parameter.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.ApiConstants;
import com.elvitec.android.aoyahealth.R;

/**
 * 糖化血红蛋白：手动录入。
 */
public class BloodRedActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_blood_red;
    }

    @Override
    protected String getScreenTitle() {
        return "糖化血红蛋白";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_hba1c;
    }

    @Override
    protected String getPostPath() {
        return ApiConstants.HBA1C_PATH;
    }

    @Override
    protected String getParamName() {
        return "hbA1c";
    }
}
