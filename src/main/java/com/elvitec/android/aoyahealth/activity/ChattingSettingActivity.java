/*
 * Binds one switch to the JPush stopped state: it starts checked while push is running, and each
 * toggle stops or resumes push for the whole application context.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.CompoundButton;

import com.elvitec.android.aoyahealth.R;

import cn.jpush.android.api.JPushInterface;

/**
 * 消息设置：是否接收推送消息（JPush 的停止与恢复）。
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

    @Override
    protected void initViews() {
        CompoundButton push = (CompoundButton) findViewById(R.id.switch_push);
        // The state is set before the listener is attached, so restoring it does not call stopPush
        // or resumePush.
        push.setChecked(!JPushInterface.isPushStopped(getApplicationContext()));
        push.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Takes effect at once; nothing is stored by this screen.
                if (isChecked) {
                    JPushInterface.resumePush(getApplicationContext());
                } else {
                    JPushInterface.stopPush(getApplicationContext());
                }
            }
        });
    }
}
