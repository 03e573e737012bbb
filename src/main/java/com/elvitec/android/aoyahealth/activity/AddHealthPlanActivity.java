package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;

/**
 * 添加健康计划。返回后计划列表据“计划已变”标记刷新。
 */
public class AddHealthPlanActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_health_plan;
    }

    @Override
    protected String getScreenTitle() {
        return "添加健康计划";
    }

    @Override
    protected void initData() {
        KYunHealthApplication.getInstance().setHealthPlanChanged(true);
    }
}
