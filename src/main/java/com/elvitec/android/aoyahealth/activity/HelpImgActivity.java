/*
 * Shows a full-screen help text chosen by the thisLayout extra, records on the application object
 * that this guide has been seen, and closes with a fade on any tap.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.base.BaseActivity;

/**
 * 引导蒙层：按 thisLayout 显示对应页面的说明，并记下“已显示”，点击关闭。
 * 1 健康自测、2 健康评分、4 健康计划、5 运动、6 睡眠、7 个人中心、9 每日监测。
 */
public class HelpImgActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_img;
    }

    @Override
    protected void initData() {
        KYunHealthApplication app = KYunHealthApplication.getInstance();
        String layout = getIntent().getStringExtra("thisLayout");
        // An unknown or missing layout code shows the default text and sets no flag; codes 3 and 8
        // end up here as well.
        int text = R.string.help_img_default;
        if ("1".equals(layout)) {
            // The flag is set as soon as the screen is built, before the user has tapped anything.
            app.setTestGuideShown(true);
            text = R.string.help_img_test;
        } else if ("2".equals(layout)) {
            app.setScoreGuideShown(true);
            text = R.string.help_img_score;
        } else if ("4".equals(layout)) {
            app.setHealthPlanHelpShown(true);
            text = R.string.help_img_health_plan;
        } else if ("5".equals(layout)) {
            app.setHelpShown(true);
            text = R.string.help_img_sport;
        } else if ("6".equals(layout)) {
            app.setShownSleepHelp(true);
            text = R.string.help_img_sleep;
        } else if ("7".equals(layout)) {
            app.setPersonCenterGuideShown(true);
            text = R.string.help_img_person_center;
        } else if ("9".equals(layout)) {
            app.setGuideShown(true);
            text = R.string.help_img_every_day;
        }
        ((TextView) findViewById(R.id.tv_help_img)).setText(text);
    }

    @Override
    protected void initListeners() {
        // Only the root layout listens, so a tap anywhere on it closes the screen.
        findViewById(R.id.layout_help_img).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // finish() runs first, and overridePendingTransition right after it replaces the closing
        // animation with a fade.
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
