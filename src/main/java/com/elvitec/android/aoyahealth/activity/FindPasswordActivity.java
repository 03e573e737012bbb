/*
 * Reuses the registration screen in reset mode by writing isRegister=false into its own intent
 * before the base setup runs.
 */
package com.elvitec.android.aoyahealth.activity;

/**
 * 修改密码：注册页的找回密码模式（isRegister=false，短信验证码 + 新密码）。
 */
public class FindPasswordActivity extends RegisterActivity {

    @Override
    protected void initActionBar() {
        getIntent().putExtra("isRegister", false);
        super.initActionBar();
    }
}
