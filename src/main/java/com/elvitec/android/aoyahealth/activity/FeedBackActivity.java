package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 意见反馈。
 */
public class FeedBackActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feed_back;
    }

    @Override
    protected String getScreenTitle() {
        return "意见反馈";
    }
}
