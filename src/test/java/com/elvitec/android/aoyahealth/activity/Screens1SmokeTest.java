package com.elvitec.android.aoyahealth.activity;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Screens1SmokeTest {
    private void open(Class<? extends Activity> c, Intent i) {
        if (i == null) i = new Intent();
        i.setClass(RuntimeEnvironment.getApplication(), c);
        Robolectric.buildActivity(c, i).setup().get();
        System.out.println("OPENED " + c.getSimpleName());
    }

    @Test
    public void all() {
        Class[] cs = {ZxingSearchDoctorActivity.class, SearchDoctorActivity.class, BeOpenedHealthConsultantActivity.class,
                CardLoginActivity.class, IdentityCardActivity.class, FindPasswordActivity.class, ChattingSettingActivity.class,
                InviteFriendRegisterActivity.class, FeedBackActivity.class, MyMessageActivity.class, MyPointActivity.class,
                EverydaySignActivity.class, HealthPsqsActivity.class, KyHealthActivity.class, ContainerActivity.class,
                com.elvitec.android.aoyahealth.activity.personal.AlertNickNameActivity.class, RiskFactorActivity.class,
                RiskEvaluateItemActivity.class, HealthTestItemActivity.class, HealthTestActivity.class, ActivityWebviewActivity.class,
                com.elvitec.android.aoyahealth.view.KYHealthWebViewForArchiveActivity.class, WebTestItem_activity.class,
                HealthNewsActivity.class, AddHealthPlanActivity.class, HealthPlanDetailActivity.class};
        for (Class c : cs) {
            try { open(c, new Intent().putExtra("tag", "medical").putExtra("collectUrl", "/discovery/news/collect/").putExtra("itemId", "1")); }
            catch (Throwable t) { System.out.println("FAILED " + c.getSimpleName() + " " + t); t.printStackTrace(System.out); }
        }
    }
}
