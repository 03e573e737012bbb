package com.elvitec.android.aoyahealth.activity;

import com.elvitec.android.aoyahealth.R;

/**
 * 邀请好友注册。
 */
public class InviteFriendRegisterActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend_register;
    }

    @Override
    protected String getScreenTitle() {
        return "邀请好友";
    }
}
