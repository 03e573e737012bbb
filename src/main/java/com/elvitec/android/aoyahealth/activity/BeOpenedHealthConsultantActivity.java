/*
 * Shows the opened health-consultant screen, but on launch reads the serialized IsVipEntity extra
 * and redirects by its status.
 */
package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.entity.IsVipEntity;

/**
 * 健康顾问服务已开通（isVipEntity 状态 "1"）。状态 "0" 转到搜索医生，"2" 转到我的健康顾问。
 */
public class BeOpenedHealthConsultantActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_be_opened_health_consultant;
    }

    @Override
    protected String getScreenTitle() {
        return "健康顾问";
    }

    @Override
    protected void handleLaunchIntent() {
        IsVipEntity entity = (IsVipEntity) getIntent().getSerializableExtra("isVipEntity");
        // A missing extra gives a null status, which matches neither string, so this screen stays.
        String status = entity == null ? null : entity.getStatus();
        if ("0".equals(status)) {
            goToActivity(SearchDoctorActivity.class);
        } else if ("2".equals(status)) {
            goToActivity(MyHealthConsultantActivity.class);
        }
    }
}
