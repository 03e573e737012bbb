/*
 * Drives the settings screen: it shows the signed-in user's avatar, name and phone, and turns taps
 * on its rows into navigation to other screens or in-app web pages. The layout and action bar are
 * set up first, the row views are bound, and this activity is set as the click listener of each
 * row, so every tap ends in onClick. The user fields are read from the shared application object
 * on each resume, so the header reflects changes made on other screens. Activity results are also
 * passed on to the UMShareAPI.
 */
package com.elvitec.android.aoyahealth.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.elvitec.android.aoyahealth.KYunHealthApplication;
import com.elvitec.android.aoyahealth.R;
import com.elvitec.android.aoyahealth.activity.personal.AlertPersonalInfoActivity;
import com.elvitec.android.aoyahealth.base.BaseActivity;
import com.elvitec.android.aoyahealth.utils.StringUtils;
import com.elvitec.android.aoyahealth.utils.ToastUtils;
import com.elvitec.android.aoyahealth.utils.ShareUtils;
import com.elvitec.android.aoyahealth.view.ActionBar;
import com.elvitec.android.aoyahealth.view.CircleImageView;
import com.umeng.socialize.UMShareAPI;

/**
 * 系统设置界面
 */
public class SettingActivity extends BaseActivity {

    /**
     * Shared application-wide holder of the current user's profile and login data, read by both
     * onResume and onClick.
     */
    private KYunHealthApplication app;
    private CircleImageView avatar;
    private ImageView hintIcon;
    private TextView userNameView,userPhoneView;
    /**
     * The nine tappable rows; each gets this activity as its click listener and is told apart in
     * onClick by its view id.
     */
    private LinearLayout personalLayout,accountLayout,alertPsdLayout,msgLayout,homeLayout,helpLayout,friendLayout,aboutLayout,bindDeviceLayout;

    @Override
    protected int getLayoutId() {
        // This is the only place app is assigned, so onResume and onClick depend on getLayoutId
        // having run before them or they would dereference null.
        app = KYunHealthApplication.getInstance();
        return R.layout.activity_setting;
    }

    @Override
    protected void initActionBar() {
        ActionBar actionbar = findViewById(R.id.actionbar);
        actionbar.setTitle("设置");
        actionbar.setBackAction(new ActionBar.ActionBarAction() {
            @Override
            public int getDrawable() {
                return -1;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        avatar = findViewById(R.id.avatar);
        hintIcon = findViewById(R.id.iv_hint);
        userNameView = findViewById(R.id.user_name);
        userPhoneView = findViewById(R.id.user_phone);
        personalLayout = findViewById(R.id.ll_personal);
        accountLayout = findViewById(R.id.ll_account);
        alertPsdLayout = findViewById(R.id.ll_alert_psd);
        msgLayout = findViewById(R.id.ll_msg);
        homeLayout = findViewById(R.id.ll_home);
        helpLayout = findViewById(R.id.ll_help);
        friendLayout = findViewById(R.id.ll_friend);
        aboutLayout = findViewById(R.id.ll_about);
        bindDeviceLayout = findViewById(R.id.ll_bind_device);
    }

    @Override
    protected void onResume() {
        // An empty avatar address skips Glide entirely, so the view keeps whatever image it
        // already had instead of loading from an empty source.
        if (!StringUtils.isEmpty(app.getAvatar())) {
            Glide.with(SettingActivity.this)
                    .load(app.getAvatar())
                    .into(avatar);
        }
        userNameView.setText(app.getUserName());
        userPhoneView.setText(app.getPhoneNum());
        // "0" means the personal info still needs attention, so the hint is shown
        if ("0".equals(app.getInfoStatus())) {
            hintIcon.setVisibility(View.VISIBLE);
        } else {
            hintIcon.setVisibility(View.GONE);
        }

        // The base onResume runs only after the header views are filled in.
        super.onResume();

        ShareUtils.reset();
    }

    @Override
    protected void setListeners() {
        personalLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);
        alertPsdLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        friendLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        bindDeviceLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the base handling, every result is also passed to the UMShareAPI instance for this
        // activity, whatever the request code.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Each case matches one row id from setListeners; an id with no case, such as the avatar,
        // is ignored.
        switch (v.getId()) {
            case R.id.ll_personal: {
                startActivity(new Intent(this, AlertPersonalInfoActivity.class));
                break;
            }
            case R.id.ll_account: {
                openActivity(AccountManageActivity.class);
                break;
            }
            case R.id.ll_alert_psd: {
                // Only accounts with a stored password may open the password screen; with an empty
                // password the user gets a toast saying third-party logins cannot change the
                // password.
                if (StringUtils.isNotEmpty(app.getPassword())) {
                    openActivity(FindPasswordActivity.class);
                } else {
                    ToastUtils.show(SettingActivity.this, "第三方登录不能修改密码！");
                }
                break;
            }
            case R.id.ll_msg: {
                openActivity(ChattingSettingActivity.class);
                break;
            }
            case R.id.ll_bind_device: {
                openActivity(BindingDeviceActivity.class);
                break;
            }
            case R.id.ll_home: {
                // Both web rows open WebViewActivity with the same two bundle keys, a title and an
                // address, so the pages differ only in those values.
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("useSelfTitle", "家人关怀");
                bundle.putString("url", "http://www.health-app.example/pages/html/care/careprocess.html");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.ll_help: {
                Intent intent = new Intent(this, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("useSelfTitle", "使用帮助");
                bundle.putString("url", "http://cms.health-app.example/front/help/article/10");
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            }
            case R.id.ll_friend: {
                openActivity(InviteFriendRegisterActivity.class);
                break;
            }
            case R.id.ll_about: {
                openActivity(AboutActivity.class);
                break;
            }
        }
    }
}
