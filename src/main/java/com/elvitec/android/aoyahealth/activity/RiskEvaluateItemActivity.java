/*
 * Shows the health risk assessment screen, supplying its layout resource and the fixed title
 * 健康风险评估 to the title-bar base activity.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 健康风险评估。
 */
public class RiskEvaluateItemActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_risk_evaluate_item;
    }

    @Override
    protected String getScreenTitle() {
        return "健康风险评估";
    }
}
