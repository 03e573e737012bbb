/*
 * Posts a typed uric acid value as "uricAcid" to "/uricAcid/manual" through ManualEntryActivity.
 * getRange is not overridden, so only the empty check applies.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 尿酸：手动录入，与尿酸仪页面同一接口。
 */
public class UricAcidWriteActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_uric_acid_write;
    }

    @Override
    protected String getScreenTitle() {
        return "尿酸";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_uric_acid;
    }

    @Override
    protected String getPostPath() {
        return "/uricAcid/manual";
    }

    @Override
    protected String getParamName() {
        return "uricAcid";
    }
}
