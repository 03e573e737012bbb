/*
 * Gives the shared profile editor the email field: title 邮箱, server parameter email, current value
 * read from app and saved back through setEmail.
 */
package com.elvitec.android.aoyahealth.activity.personal;

/** 修改邮箱 */
public class AlertEmailActivity extends AlertFieldActivity {

    @Override
    protected String getScreenTitle() {
        return "邮箱";
    }

    @Override
    protected String getParamName() {
        return "email";
    }

    @Override
    protected String getValue() {
        return app.getEmail();
    }

    @Override
    protected void saveValue(String value) {
        app.setEmail(value);
    }
}
