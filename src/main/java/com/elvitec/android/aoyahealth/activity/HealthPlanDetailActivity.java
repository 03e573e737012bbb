/*
 * Shows one health plan received as a Serializable extra, and by merely opening it marks the plans
 * as changed on the application object.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;

/**
 * 健康计划详情（Bundle healthPlan）。返回后计划列表据“计划已变”标记刷新。
 */
public class HealthPlanDetailActivity extends TitleBarActivity {

    private HealthPlanEntity plan;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_health_plan_detail;
    }

    @Override
    protected String getScreenTitle() {
        return "健康计划详情";
    }

    @Override
    protected void initData() {
        plan = (HealthPlanEntity) getIntent().getSerializableExtra("healthPlan");
        // Set on every open, even when nothing is edited, so the flag is raised whenever this
        // screen has been visited.
        KYunHealthApplication.getInstance().setHealthPlanChanged(true);
    }

    @Override
    protected void bindData() {
        // If the extra is missing, the text view keeps its layout default.
        if (plan != null) {
            ((TextView) findViewById(R.id.tv_health_plan_detail)).setText(
                    getString(R.string.health_plan_detail_text, plan.getTitle(), plan.getStartDate(), plan.getEndDate(),
                    plan.getContent()));
        }
    }
}
