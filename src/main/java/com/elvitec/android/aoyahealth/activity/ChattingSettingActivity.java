package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 消息设置。
 */
public class ChattingSettingActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_chatting_setting;
    }

    @Override
    protected String getScreenTitle() {
        return "消息设置";
    }
}
