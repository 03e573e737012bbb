/*
 * Collects a plan name and a start and end date for the ManualEntryActivity flow, which posts to
 * /plan/add. The base class calls save with the entered name, withParams to add form fields, and
 * onSaved after success. save rejects an end date earlier than the start date before handing over
 * to the base class.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.DatePicker;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.util.Locale;

/**
 * 添加健康计划：名称与起止日期。保存后设“计划已变”标记，返回后计划列表据此刷新。
 */
public class AddHealthPlanActivity extends ManualEntryActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_add_health_plan;
    }

    @Override
    protected String getScreenTitle() {
        return "添加健康计划";
    }

    @Override
    protected String getValueName() {
        return "计划名称";
    }

    @Override
    protected int getValueEditId() {
        return R.id.et_plan_title;
    }

    @Override
    protected String getPostPath() {
        return "/plan/add";
    }

    @Override
    protected String getParamName() {
        return "title";
    }

    /** yyyy-MM-dd */
    private String date(int pickerId) {
        DatePicker picker = (DatePicker) findViewById(pickerId);
        // DatePicker months are zero-based, hence the +1. Zero padding makes string order match
        // date order, so month index 8 becomes "-09-" and sorts before "-10-".
        return String.format(Locale.US, "%04d-%02d-%02d", picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth());
    }

    @Override
    protected void save(String value) {
        // Equal dates compare as 0 and pass, so a plan may start and end on the same day.
        if (date(R.id.dp_plan_end).compareTo(date(R.id.dp_plan_start)) < 0) {
            ToastUtils.show(this, "结束日期不能早于开始日期");
            return;
        }
        super.save(value);
    }

    @Override
    protected PostFormBuilder withParams(PostFormBuilder builder) {
        return builder.addParams("startDate", date(R.id.dp_plan_start)).addParams("endDate", date(R.id.dp_plan_end));
    }

    @Override
    protected void onSaved() {
        KYunHealthApplication.getInstance().setHealthPlanChanged(true);
        super.onSaved();
    }
}
