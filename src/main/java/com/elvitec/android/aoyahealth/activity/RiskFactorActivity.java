/*
 * Shows the risk-factor screen of the health assessment, supplying its layout resource and the
 * fixed title 危险因素 to the title-bar base activity.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 健康评估的危险因素（首页传入 serializable：HealthCondition，无可显示字段）。
 */
public class RiskFactorActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_risk_factor;
    }

    @Override
    protected String getScreenTitle() {
        return "危险因素";
    }
}
