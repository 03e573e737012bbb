package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 加入群组
 */
public class JoinGroupActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_join_group;
    }

    @Override
    protected String getScreenTitle() {
        return "加入群组";
    }
}
