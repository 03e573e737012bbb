/*
 * Shows a group's avatar, name and invite code, all taken from the launching intent's groupAvatar,
 * groupName and invite extras. This screen neither fetches nor sends anything.
 */
package com.elvitec.android.aoyahealth.activity;

import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.R;

/**
 * 邀请好友：显示群头像、群名称和邀请码。
 */
public class InviteFriendActivity extends TitleBarActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend;
    }

    @Override
    protected String getScreenTitle() {
        return "邀请好友";
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.tv_group_name)).setText(getIntent().getStringExtra("groupName"));
        ((TextView) findViewById(R.id.tv_invite_code)).setText("邀请码：" + getIntent().getStringExtra("invite"));
        // Glide loads the avatar address asynchronously into the image view and ties the request
        // to this activity's lifecycle.
        Glide.with(this).load(getIntent().getStringExtra("groupAvatar")).into((ImageView) findViewById(R.id.iv_group_avatar));
    }
}
