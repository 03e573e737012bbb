package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 创建群组
 */
public class CreateGroupActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_group;
    }

    @Override
    protected String getScreenTitle() {
        return "创建群组";
    }
}
