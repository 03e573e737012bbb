/*
 * Shows the user's points, formatted through the my_point_text string resource.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.TextView;

import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;

/**
 * 我的积分：显示个人中心取到的积分。
 */
public class MyPointActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_my_point;
    }

    @Override
    protected String getScreenTitle() {
        return "我的积分";
    }

    @Override
    protected void bindData() {
        ((TextView) findViewById(R.id.tv_my_point)).setText(getString(R.string.my_point_text, KYunHealthApplication.getInstance().getPoint()));
    }
}
