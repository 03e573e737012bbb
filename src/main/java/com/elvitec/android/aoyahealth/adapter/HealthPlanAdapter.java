/*
 * Lists health plans with a title and a "start ~ end" date line. The adapter starts with no data
 * and gets it through setPlans, and getPlan lets a caller map a clicked position back to its plan.
 */
package com.elvitec.android.aoyahealth.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.HealthPlanEntity;

import java.util.List;

/**
 * 健康计划列表：标题与起止日期。
 */
public class HealthPlanAdapter extends BaseListAdapter<HealthPlanEntity> {

    public HealthPlanAdapter(Context context, int mode) {
        // No list is passed to the base class; rows come only from a later setPlans call.
        super(context, null);
    }

    public void setPlans(List<HealthPlanEntity> plans) {
        setData(plans);
    }

    public HealthPlanEntity getPlan(int position) {
        return list.get(position);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_health_plan;
    }

    @Override
    public View getView(int position, View convertView, BaseListAdapter<HealthPlanEntity>.ViewHolder holder) {
        // The two dates are printed as the entity returns them, joined by " ~ ", with no parsing
        // or formatting here.
        HealthPlanEntity plan = list.get(position);
        ((TextView) holder.findViewById(R.id.tv_plan_title)).setText(plan.getTitle());
        ((TextView) holder.findViewById(R.id.tv_plan_date)).setText(plan.getStartDate() + " ~ " + plan.getEndDate());
        return convertView;
    }
}
