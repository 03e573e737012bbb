/*
 * Shows an invitation text built from a string resource with the app name filled in. It adds a
 * share button to the title bar that passes that text and its view to ShareUtil.share.
 * ShareUtils.reset is called every time the screen comes back to the foreground.
 */
package com.elvitec.android.aoyahealth.activity;

import android.view.View;
import android.widget.TextView;

import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.utils.ShareUtil;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;

/**
 * 邀请好友注册：显示邀请语，标题栏的分享按钮把它交给友盟分享。
 */
public class InviteFriendRegisterActivity extends TitleBarActivity {

    private TextView inviteText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invite_friend_register;
    }

    @Override
    protected String getScreenTitle() {
        return "邀请好友";
    }

    @Override
    protected void initViews() {
        inviteText = (TextView) findViewById(R.id.tv_invite_text);
        inviteText.setText(getString(R.string.invite_friend_text, getString(R.string.app_name)));
        // Requires actionBar to be set already when initViews runs. The share selector drawable
        // supplies the button's icon.
        actionBar.setViewPlusAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return R.drawable.share_iv_seletor;
            }

            @Override
            public void performAction(View view) {
                // The text is read when the button is tapped, so it is whatever the view holds at
                // that moment. The "0" and null arguments are passed as they stand.
                ShareUtil.share(InviteFriendRegisterActivity.this, inviteText, inviteText.getText().toString(), "0", null);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including when the user returns from the share flow.
        ShareUtils.reset();
    }
}
